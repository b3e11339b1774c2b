/*
 * Fans each chat event out to every registered MessageListener, calling them in the order they
 * were added. The listener list is static and shared by all callers; the static initializer
 * registers a SessionListener, so it is always first and listeners added through addListener run
 * after it. Each push method only forwards its arguments to the matching listener method, so an
 * exception from one listener ends the loop and later listeners do not see that event.
 */
package kd.laver.dfa.common.chat;

import java.util.ArrayList;
import java.util.List;

import kd.laver.dfa.common.chat.entity.process.Process;
import kd.laver.dfa.common.chat.enums.StatusType;
import kd.laver.dfa.common.chat.message.Message;
import kd.laver.dfa.common.chat.message.QueryScheme;
import kd.laver.dfa.common.chat.message.ReliefCard;
import kd.laver.dfa.common.chat.think.Think;
import kd.laver.dfa.common.entity.json.JsonObject;

/**
 * @className: MessageManager
 * @description: 消息推送处理, 支持多消息监听器
 */
public final class MessageManager {
    /**
     * Listeners stay for the lifetime of the class, because no method removes them, and adding the
     * same listener twice makes it receive every event twice.
     */
    private static final List<MessageListener> messageListeners = new ArrayList<>();

    static {
        addListener(new SessionListener());
    }

    private MessageManager() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 添加消息监听器
     *
     * @param messageListener 消息监听器实体
     */
    public static void addListener(MessageListener messageListener) {
        MessageManager.messageListeners.add(messageListener);
    }

    public static void pushThink(Think think) {
        for (MessageListener messageListener : messageListeners) {
            messageListener.handleThink(think);
        }
    }

    public static void push(QueryScheme queryScheme, Message message, StatusType status) {
        for (MessageListener messageListener : messageListeners) {
            messageListener.handle(queryScheme, message, status);
        }
    }

    public static void push(QueryScheme queryScheme, JsonObject message, StatusType status) {
        for (MessageListener messageListener : messageListeners) {
            messageListener.handle(queryScheme, message, status);
        }
    }

    public static void pushProcess(Process process) {
        for (MessageListener messageListener : messageListeners) {
            messageListener.handleProcess(process);
        }
    }

    /**
     * Forwards to the QueryScheme overload of handle with a null query scheme, so listeners see
     * this as a message that has no scheme.
     */
    public static void push(Message message, StatusType status) {
        for (MessageListener messageListener : messageListeners) {
            messageListener.handle(null, message, status);
        }
    }
    /**
     * 消息推送流模式接口
     *
     * @param message 消息消息内容
     * @param status  消息状态
     */
    public static void pushStream(Message message, StatusType status) {
        for (MessageListener messageListener : messageListeners) {
            messageListener.handleStream(message, status);
        }
    }

    public static void pushError(String errorMessage) {
        for (MessageListener messageListener : messageListeners) {
            messageListener.handleError(errorMessage);
        }
    }

    public static void pushReliefCard(ReliefCard reliefCard) {
        for (MessageListener messageListener : messageListeners) {
            messageListener.handleReliefCard(reliefCard);
        }
    }
}
