/*
 * Lists prompt constants, each holding a business-side prompt id and a server-side prompt number;
 * only the id has a getter.
 */
package kd.laver.dfa.common.enums;

/**
 * 提示词枚举 | Prompt Enumeration
 * </p>定义系统使用的标准提示词枚举值。
 * 通过此枚举统一管理不同场景下的AI交互指令模板。
 * 每个枚举值包含唯一编码和描述信息，便于规范调用和维护。
 */
public enum PromptEnum {

    /**
     * Constants with an empty number carry only the business id.
     */
    CHAT(2167523571448969216L, ""),
    ROUTE_PROMPT(2159409854039746560L, ""),
    REPORT_ITEM_PROMPT(2161721844649035776L, ""),
    METRIC_PROMPT(2161721844649035776L, ""),
    TEST_PROMPT(2006511356852955137L, ""),

    FINANCIAL_METRICS_BENCHMARKING_PROMPT(2175513965584543744L, ""),

    /**
     * 通用功能-深度思考V3 | 仅可回答通用问题
     */
    DEEP_V3_COMMON_PROMPT(2258020857471830016L, "prompt-250713189EC557"),

    /**
     * 通用功能-深度思考R1 | 仅可回答通用问题
     */
    DEEP_R1_COMMON_PROMPT(2258022370147568640L, "prompt-250713F112B442"),

    /**
     * 通用功能-千问V3 | 仅可回答通用问题
     */
    QWEN_V3_COMMON_PROMPT(2274054787178161152L, "prompt-250804AFFAAB87"),

    /**
     * 通用功能-深度思考R1 | 报告生成html
     */
    DEEP_R1_GENHTML_PROMPT(2277085823025811456L, "prompt-25080892E1D976"),

    ;

    /**
     * 提示词ID | Prompt ID
     * 业务层进行提示词识别的ID
     */
    private final long promptId;

    /**
     * 提示词编号 | Prompt Number
     * 服务端提示词编号，配置平台提示词管理中显示该编号
     */
    private final String number;

    /**
     * Both values come straight from the constant's literals and never change afterwards.
     */
    PromptEnum(long promptId, String number) {
        this.promptId = promptId;
        this.number = number;
    }

    /**
     * Returns the long id used to pick a prompt; no method here exposes the number string.
     */
    public long getPromptId() {
        return promptId;
    }

}
