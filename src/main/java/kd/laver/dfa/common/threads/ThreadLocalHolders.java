/*
 * Holds one per-thread string; each thread first reads "DEFAULT".
 */
package kd.laver.dfa.common.threads;

public class ThreadLocalHolders {
    /**
     * 传递查询指标的参数
     */
    public static final ThreadLocal<String> ERP_DATA_QUERY_METRIC_TRACE = ThreadLocal.withInitial(() -> "DEFAULT");


}
