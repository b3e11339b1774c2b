/*
 * Enumerates the command kinds a ChatCommand's type can hold; entries mix lowercase and uppercase
 * naming styles.
 */
package kd.laver.dfa.common.chat.command;

/**
 * WebSocket控制命令
 */
public enum ChatCommandType {

    one_company_three_statement,

    one_company_fin_rpt,

    two_company_fin_rpt_pk,

    /**
     * 财报解析-重写
     */
    FRF_AIREWRITE,
    /**
     * 财报解析-生成报告
     */
    FRF_GENREPORT,
    FRF_GENREPORTHTML,
    /**
     * 财报解析-追加分析
     */
    FRF_APPENDANALYSIS,

    FI_COMPARE_CHAT,

    FI_ANALYSIS_CHAT,

}
