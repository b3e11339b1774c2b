/*
 * One-constant enum that maps SUCCESS to the string "success", read back through getValue.
 */
package kd.laver.dfa.common.chat.message;

/**
 * 消息状态
 */
public enum MessageStatus {
    /**
     * 完成
     */
    SUCCESS("success");

    private final String value;

    MessageStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
