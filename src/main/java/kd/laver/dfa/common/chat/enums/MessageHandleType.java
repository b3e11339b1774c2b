package kd.laver.dfa.common.chat.enums;

/**
 * 消息处理方式
 *
 *
 */
public enum MessageHandleType {

    /**
     * 直接输出
     */
    NormalPush,
    /**
     * 推送至环节
     */
    PushToStep,

}
