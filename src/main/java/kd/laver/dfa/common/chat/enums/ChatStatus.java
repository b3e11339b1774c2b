/*
 * Lists the lifecycle states of one chat exchange. Each state has a display name and a numeric
 * code, and that code is what ChatSessionServiceImpl stores in msg_status. Lookups map a string
 * code or a constant name back to a state.
 */
package kd.laver.dfa.common.chat.enums;

import kd.laver.dfa.common.utils.StringUtils;

/**
 * 对话状态
 *
 *
 */
public enum ChatStatus {

    /**
     * 对话过程中
     */
    PROCESS("处理中", 1),
    /**
     * 对话完成
     */
    SUCCESS("成功", 2),
    /**
     * 对话异常
     */
    FAIL("失败", 3),
    /**
     * 中途停止
     */
    STOP("停止", 4);

    private final String name;
    private final Integer value;

    ChatStatus(String name, Integer value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * 根据value获取枚举类型
     *
     * @param value       值
     */
    public static ChatStatus getByValue(String value) {
        // Compares against the decimal text of each code, so "2" gives SUCCESS, while " 2", "02"
        // or a blank value give null.
        if (StringUtils.isNotBlank(value)) {
            for (ChatStatus status : ChatStatus.values()) {
                if (String.valueOf(status.getValue()).equals(value)) {
                    return status;
                }
            }
        }
        return null;
    }

    public static ChatStatus getByEnumName(String name) {
        if (StringUtils.isNotBlank(name)) {
            for (ChatStatus value : values()) {
                // Matches the constant name case-insensitively, so "stop" gives STOP. Blank or
                // unknown names give null.
                if (value.name().equalsIgnoreCase(name)) {
                    return value;
                }
            }
        }
        return null;
    }

}
