/*
 * One-constant enum that maps TEXT to "text", the same string the example's message helper sets by
 * hand.
 */
package kd.laver.dfa.common.chat.message;

/**
 * 消息类型
 */
public enum MessageType {
    /**
     * 文本
     */
    TEXT("text");

    private final String value;

    MessageType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
