/*
 * Gives the display states of a step or stream chunk with their lowercase wire codes.
 * ChatMessageCache treats success as the end of a stream.
 */
package kd.laver.dfa.common.chat.enums;

/**
 * 步骤状态
 *
 *
 */
public enum StatusType {

    /**
     * 隐藏
     */
    HIDDEN("hidden"),
    /**
     * 排队
     */
    PENDING("pending"),
    /**
     * 处理中
     */
    LOADING("loading"),
    /**
     * 错误
     */
    ERROR("error"),
    /**
     * 完成
     */
    SUCCESS("success");

    private final String value;

    StatusType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 根据value获取枚举类型
     *
     * @param value       值
     */
    public static StatusType getByValue(String value) {
        // Uses a case-sensitive exact match, so null or unknown codes return null.
        for (StatusType statusType : StatusType.values()) {
            if (statusType.getValue().equals(value)) {
                return statusType;
            }
        }
        return null;
    }

}
