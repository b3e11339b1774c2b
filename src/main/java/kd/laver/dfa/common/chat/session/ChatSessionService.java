package kd.laver.dfa.common.chat.session;

import kd.laver.dfa.common.chat.entity.ChatHistoryDTO;
import kd.laver.dfa.common.chat.entity.ChatSession;
import kd.laver.dfa.common.chat.message.ChatMessage;
import kd.laver.dfa.common.chat.message.MessageData;

/**
 * 会话服务
 *
 *
 */
public interface ChatSessionService {

    /**
     * 新建会话
     *
     * @param wsId 客户端id
     * @return 会话
     */
    ChatSession newSession(String wsId);

    /**
     * 继续会话
     *
     * @param sessionId 会话id
     * @param wsId      客户端id
     * @return 会话
     */
    ChatSession startSession(long sessionId, String wsId);

    /**
     * 开始对话
     *
     * @param sessionId 会话id
     * @param processId 对话id
     * @param input     智能体输入
     * @return messageId 消息id
     */
    long chatProcess(long sessionId, String processId, MessageData input);

    /**
     * 对话失败
     *
     * @param sessionId 会话id
     * @param processId 对话id
     * @param output    智能体输出
     */
    void chatFail(long sessionId, String processId, ChatMessage output);

    /**
     * 对话完成
     *
     * @param sessionId 会话id
     * @param processId 对话id
     * @param output    智能体输出
     */
    void chatComplete(long sessionId, String processId, ChatMessage output);

    /**
     * 对话停止
     *
     * @param sessionId 会话id
     * @param processId 对话id
     * @param output    智能体输出
     */
    void chatStop(long sessionId, String processId, ChatMessage output);

    /**
     * 获取会话历史消息
     *
     * @param sessionId 会话id
     * @param cursor   消息序号游标，只返回序号小于它的消息
     * @param batchSize 批量大小
     * @return 消息列表
     */
    ChatHistoryDTO getChatHistory(long sessionId, int cursor, int batchSize);
}
