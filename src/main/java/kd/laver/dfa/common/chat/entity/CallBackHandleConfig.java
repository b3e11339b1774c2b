/*
 * Bundles how a callback treats three output streams (think, summary and message), each set to an
 * enum choice. The static factories return a new instance per call with a preset combination: the
 * default pushes think and message normally, stepThink sends think to the step, stepMessage sends
 * messages to the step and pushes the summary while dropping think, and stepOnlyMessage matches
 * stepMessage without the summary. Since each call builds a new object, callers may change the
 * result freely.
 */
package kd.laver.dfa.common.chat.entity;

import java.io.Serializable;

import kd.laver.dfa.common.chat.enums.MessageHandleType;
import kd.laver.dfa.common.chat.enums.SummaryHandleType;
import kd.laver.dfa.common.chat.enums.ThinkHandleType;

/**
 * 回调中的处理
 */
public class CallBackHandleConfig implements Serializable {

    /**
     * Fields start null when the constructor is used directly; only the factories set all three.
     */
    private ThinkHandleType thinkHandleType;

    private SummaryHandleType summaryHandleType;

    private MessageHandleType messageHandleType;

    public ThinkHandleType getThinkHandleType() {
        return thinkHandleType;
    }

    public void setThinkHandleType(ThinkHandleType thinkHandleType) {
        this.thinkHandleType = thinkHandleType;
    }

    public SummaryHandleType getSummaryHandleType() {
        return summaryHandleType;
    }

    public void setSummaryHandleType(SummaryHandleType summaryHandleType) {
        this.summaryHandleType = summaryHandleType;
    }

    public MessageHandleType getMessageHandleType() {
        return messageHandleType;
    }

    public void setMessageHandleType(MessageHandleType messageHandleType) {
        this.messageHandleType = messageHandleType;
    }

    public static CallBackHandleConfig defaultConfig() {
        CallBackHandleConfig config = new CallBackHandleConfig();
        config.setThinkHandleType(ThinkHandleType.NormalPush);
        config.setSummaryHandleType(SummaryHandleType.NotPush);
        config.setMessageHandleType(MessageHandleType.NormalPush);
        return config;
    }

    public static CallBackHandleConfig stepThinkConfig() {
        CallBackHandleConfig config = new CallBackHandleConfig();
        config.setThinkHandleType(ThinkHandleType.PushToStep);
        config.setSummaryHandleType(SummaryHandleType.NotPush);
        config.setMessageHandleType(MessageHandleType.NormalPush);
        return config;
    }

    public static CallBackHandleConfig stepMessageConfig() {
        CallBackHandleConfig config = new CallBackHandleConfig();
        config.setThinkHandleType(ThinkHandleType.NotPush);
        config.setSummaryHandleType(SummaryHandleType.Push);
        config.setMessageHandleType(MessageHandleType.PushToStep);
        return config;
    }

    /**
     * Differs from stepMessageConfig only in leaving the summary unpushed.
     */
    public static CallBackHandleConfig stepOnlyMessageConfig() {
        CallBackHandleConfig config = new CallBackHandleConfig();
        config.setThinkHandleType(ThinkHandleType.NotPush);
        config.setSummaryHandleType(SummaryHandleType.NotPush);
        config.setMessageHandleType(MessageHandleType.PushToStep);
        return config;
    }
}
