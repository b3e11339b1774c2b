/*
 * Enumerates three period-comparison modes, each pairing a multilingual description bridge with a
 * fixed code string; fromCode maps a code back to its constant.
 */
package kd.laver.dfa.common.enums;

import kd.laver.dfa.common.request.MultiLangEnumBridgeCustom;

/***
 * 比较类型
 *
 */
public enum ComparisonType {

    ANNUAL_SAME_PERIOD(new MultiLangEnumBridgeCustom("年度同期对比",
        "ComparisonType_0", "laver-dfa-common"), "AnnualSamePeriod"), // 年度同期对比
    CONTINUOUS_PERIOD(new MultiLangEnumBridgeCustom("连续期间对比",
        "ComparisonType_1", "laver-dfa-common"), "ContinuesPeriod"), // 连续期间对比
    NO_COMPARISON(new MultiLangEnumBridgeCustom("不对比",
        "ComparisonType_2", "laver-dfa-common"), "NoComparison"); // 不对比

    private final MultiLangEnumBridgeCustom description;
    private final String code;

    ComparisonType(MultiLangEnumBridgeCustom description, String code) {
        this.description = description;
        this.code = code;
    }

    // 获取描述
    public String getDescription() {
        // Delegates to the bridge's loadKDString on each call; nothing is cached here.
        return description.loadKDString();
    }

    // 获取编码
    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Prints the bridge object itself, not the text that getDescription returns.
        return "ComparisonType{" + "description='" + description + '\'' + ", code=" + code + '}';
    }

    /**
     * Exact, case-sensitive match; a null or unknown code, such as "continuousPeriod", throws
     * IllegalArgumentException instead of returning null.
     */
    public static ComparisonType fromCode(String code) {
        for (ComparisonType type : ComparisonType.values()) {
            if (type.getCode().equals(code)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown code: " + code);
    }
}
