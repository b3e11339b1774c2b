package kd.laver.dfa.common.chat;

import kd.laver.dfa.common.chat.entity.process.Process;
import kd.laver.dfa.common.chat.enums.StatusType;
import kd.laver.dfa.common.chat.message.Message;
import kd.laver.dfa.common.chat.message.QueryScheme;
import kd.laver.dfa.common.chat.message.ReliefCard;
import kd.laver.dfa.common.chat.think.Think;
import kd.laver.dfa.common.entity.json.JsonObject;

/**
 * @className: MessageListener
 * @description: 消息监听器
 */
public interface MessageListener {

    /**
     * 处理进度信息
     *
     * @param process 进度
     */
    void handleProcess(Process process);

    /**
     * 处理思考过程信息
     *
     * @param think 思考过程
     */
    void handleThink(Think think);

    /**
     * 处理消息
     *
     * @param queryScheme 查询方案
     * @param message     消息 json 对象
     * @param status      状态
     */
    void handle(QueryScheme queryScheme, JsonObject message, StatusType status);

    /**
     * 处理消息对象
     *
     * @param queryScheme 查询方案
     * @param message     消息对象
     * @param status      状态
     */
    void handle(QueryScheme queryScheme, Message message, StatusType status);

    /**
     * Handles one chunk of a streamed reply; unlike handle it takes no query scheme.
     */
    void handleStream(Message message, StatusType status);

    /**
     * Reports a failure of the current chat; SessionListener treats it as the end of the process.
     */
    void handleError(String errorMessage);

    /**
     * Delivers a relief card, which SessionListener sends to the client as the response's
     * estimate.
     */
    void handleReliefCard(ReliefCard reliefCard);
}
