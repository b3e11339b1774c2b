/*
 * Names the two sides of a conversation by the lowercase code stored in each message's user_type
 * field.
 */
package kd.laver.dfa.common.chat.enums;

/**
 * 会话用户类型
 *
 *
 */
public enum ChatUserType {

    /**
     * 用户
     */
    USER("user"),
    /**
     * 智能体回复
     */
    AGENT("agent");

    private final String value;

    ChatUserType(String value) {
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
    public static ChatUserType getByValue(String value) {
        // Uses an exact, case-sensitive match, so "USER", null or any unknown text returns null.
        for (ChatUserType chatUserType : ChatUserType.values()) {
            if (chatUserType.value.equals(value)) {
                return chatUserType;
            }
        }
        return null;
    }

}
