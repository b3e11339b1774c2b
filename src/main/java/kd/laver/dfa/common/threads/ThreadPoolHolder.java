/*
 * Defines the module's shared fixed-size thread pools as static singletons, built once when the
 * class is first loaded and shared by every caller in the JVM. Each pool gets a distinct name and
 * the same trailing "dfa" argument. The two 1V1 comparison pools scale with the processor count.
 * The other pools use a flat size that depends only on whether the machine has fewer than four
 * processors.
 */
package kd.laver.dfa.common.threads;

import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

/**
 * Exposes the pools as public constants, so callers submit work directly to them.
 */
public class ThreadPoolHolder {
    /**
     * Read once at class load. The 1V1 pools are sized to twice the count clamped into 4..8: for
     * example 2 CPUs give 8 threads, 6 give 12 and 16 give 16. The other pools get 20 threads
     * below four CPUs and 40 otherwise.
     */
    private static int cpu = Runtime.getRuntime().availableProcessors();

    /**
     * FI报表1V1PK大模型 并发处理线程池
     */
    public static final ThreadPool FI_REPORT_COMPARE_LLM_POOL = ThreadPools.newFixedThreadPool("fi-dfa-" +
                    "fi_report_compare_llm",
            (cpu < 4 ? 4 : Math.min(cpu, 8)) * 2,
            "dfa");

    /**
     * 章节报表1V1PK大模型 并发处理线程池
     */
    public static final ThreadPool FI_REPORT_COMPARE_CHAPTER_LLM_POOL = ThreadPools.newFixedThreadPool("fi-dfa-" +
                    "fi_report_compare_chapter_llm",
            (cpu < 4 ? 4 : Math.min(cpu, 8)) * 2,
            "dfa");

    /**
     * FI报表多版本PK大模型 并发处理线程池
     */
    public static final ThreadPool FI_REPORT_PK_LLM_POOL = ThreadPools.newFixedThreadPool("fi-dfa-" +
                    "fi_report_pk_llm",
            cpu < 4 ? 20 : 40,
            "dfa");

    /**
     * FI财报大模型 并发处理线程池
     */
    public static final ThreadPool FI_REPORT_FIN_RPT_LLM_POOL = ThreadPools.newFixedThreadPool("fi-dfa-" +
                    "fi_report_fin_rpt_llm",
            cpu < 4 ? 20 : 40,
            "dfa");



    /**
     * FRF大模型 并发处理线程池
     */
    public static final ThreadPool FRF_LLM_POOL = ThreadPools.newFixedThreadPool("fi-dfa-" +
                    "fi_report_factory_rpt_llm",
            cpu < 4 ? 20 : 40,
            "dfa");

    /**
     * FRF 异步数据生成线程池
     */
    public static final ThreadPool FRF_ASYNC_POOL = ThreadPools.newFixedThreadPool("fi-dfa-" +
                    "frf_async_pool",
            cpu < 4 ? 20 : 40,
            "dfa");


    /**
     * FRF 异步生成html线程池
     */
    public static final ThreadPool FRF_GEN_HTML_POOL = ThreadPools.newFixedThreadPool("fi-dfa-" +
                    "frf_gen_html_pool",
            cpu < 4 ? 20 : 40,
            "dfa");

    /**
     * FRF 异步推送线程池
     */
    public static final ThreadPool FRF_ASYNC_PUSH_POOL = ThreadPools.newFixedThreadPool("fi-dfa-" +
                    "frf_async_push_pool",
            cpu < 4 ? 20 : 40,
            "dfa");

    /**
     * 心跳拉取生成数据线程池
     */
    public static final ThreadPool FI_REPORT_HEARTBEAT_POOL = ThreadPools.newFixedThreadPool("fi-dfa-" +
                    "fi_report_heartbeat_pool",
            cpu < 4 ? 20 : 40,
            "dfa");


}
