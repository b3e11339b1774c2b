/*
 * Binds each named process to a numeric process id, with a global switch that redirects the three
 * one-company report constants to their overseas counterparts. Callers pass isGlobal to
 * getProcessId or getProcessIdStr. Every other constant, and any call with isGlobal false, gets
 * its own id.
 */
package kd.laver.dfa.common.enums;

import kd.laver.dfa.common.utils.ConvertUtils;

public enum ProcessEnum {
    DFA_DATA_ANALYSIS(2187889942310912000L),
    DFA_RPT_ANALYSIS(2188595714605687808L),
    DFA_ABILITY_ANALYSIS(2187927992785156096L),
    DFA_LISTED_COMPANY_ABILITY_ANALYSIS(2192252718784999424L),
    DFA_COMPREHENSIVE_HEALTH_ASSESSMENT(2187938208725643264L),

    DFA_INTENTION_ROUTER_AGENT(2186268083747810304L),
    DFA_LISTED_COMPANY_FINANCIAL_ANALYSIS(2188479720030949376L),
    ONE_COMPANY_FIN_RPT(2203811766146727936L),
    ONE_COMPANY_FIN_RPT_QUART(2234183890128352256L), //一企一报季度
    ONE_COMPANY_FIN_RPT_HALF(2244348514962256896L), //一企一报半年
    ONE_COMPANY_FIN_RPT_GLOBAL(2217047034605679616L),
    ONE_COMPANY_FIN_RPT_QUART_GLOBAL(2234183890128352256L), //一企一报季度海外
    ONE_COMPANY_FIN_RPT_HALF_GLOBAL(2244348514962256896L), //一企一报半年海外
    TWO_COMPANY_FIN_RPT_PK(2190873349387150336L),
    TWO_COMPANY_FIN_RPT_PK_QUART(2234912290459619328L),
    TWO_COMPANY_FIN_RPT_PK_HALF(2250157987450585088L),
    DFA_FINANCIAL_STATEMENTS(2188484432071448576L),
    DFA_FINANCIAL_COMPARISON(2190714443029008384L),
    DFA_BENCHMARKING_ANALYSIS(2183922042578908160L),

    DFA_CHAT(2188048912925256704L),
    @Deprecated
    DFA_PROCESS(2169549318652955648L),
    IMAGE_PROCESS(2176959514984584192L),
    FRF_REPORT_GENERATE(0L),//暂时占位
    FRF_AI_REWRITE(2198782415571257344L),

    FRF_GENERATE_HTML(0L),//暂时占位

    ;
    /**
     * Boxed, but set once in the constructor from a literal, so it is never null for the listed
     * constants.
     */
    private final Long processId;

    ProcessEnum(Long processId) {
        this.processId = processId;
    }
    /**
     * Example: ONE_COMPANY_FIN_RPT_HALF.getProcessId(true) returns the id of
     * ONE_COMPANY_FIN_RPT_HALF_GLOBAL. A *_GLOBAL constant called with true keeps its own id,
     * because only the three base constants are checked.
     */
    public long getProcessId(boolean isGlobal){
        if (isGlobal && this == ProcessEnum.ONE_COMPANY_FIN_RPT){
            return ONE_COMPANY_FIN_RPT_GLOBAL.processId;
        }
        if (isGlobal && this == ProcessEnum.ONE_COMPANY_FIN_RPT_QUART){
            return ONE_COMPANY_FIN_RPT_QUART_GLOBAL.processId;
        }
        if (isGlobal && this == ProcessEnum.ONE_COMPANY_FIN_RPT_HALF){
            return ONE_COMPANY_FIN_RPT_HALF_GLOBAL.processId;
        }
        return processId;
    }

    /**
     * String form of the same id, produced by ConvertUtils, for callers that need text.
     */
    public String getProcessIdStr(boolean isGlobal){

        return ConvertUtils.toString(this.getProcessId(isGlobal));
    }
}
