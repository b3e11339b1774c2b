/*
 * Carries a session's chat history back to a caller as a user id, a more-messages flag and a list
 * of MessageItem rows. Each MessageItem holds its ids, its order, its status, its creation time
 * and the user type. It also has two payload fields, one for user input and one for agent output.
 * Both classes are plain get/set beans with no checks and no copying.
 */
package kd.laver.dfa.common.chat.entity;

import java.io.Serializable;
import java.util.List;

import kd.laver.dfa.common.chat.message.ChatMessage;
import kd.laver.dfa.common.chat.message.MessageData;

/**
 * 会话历史：一批消息（按seq升序）与是否还有更早的消息
 */
public class ChatHistoryDTO implements Serializable {

    private String userId;
    /**
     * This is a primitive, so it reads false until it is set.
     */
    private boolean hasMore;
    /**
     * It stays null until set. The setter keeps the given list itself, not a copy.
     */
    private List<MessageItem> messageList;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<MessageItem> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<MessageItem> messageList) {
        this.messageList = messageList;
    }

    /**
     * 一条消息，对应 dfa_chatmessage 分录的一行
     */
    public static class MessageItem implements Serializable {

        /**
         * The id fields are primitive longs, so an unset id, a missing parent included, reads as 0
         * rather than null.
         */
        private long messageId;
        private long sessionId;
        private long parentMessageId;
        private int seq;
        private String processId;
        private String messageStatus;
        /**
         * This is also a primitive long, so an unset time is 0.
         */
        private long createTime;
        /**
         * A free string. Nothing in the class ties it to which of userInput or agentOutput is
         * filled.
         */
        private String userType;
        /**
         * 用户输入，用户消息才有
         */
        private MessageData userInput;
        /**
         * 智能体输出，智能体消息才有
         */
        private ChatMessage agentOutput;

        public long getMessageId() {
            return messageId;
        }

        public void setMessageId(long messageId) {
            this.messageId = messageId;
        }

        public long getSessionId() {
            return sessionId;
        }

        public void setSessionId(long sessionId) {
            this.sessionId = sessionId;
        }

        public long getParentMessageId() {
            return parentMessageId;
        }

        public void setParentMessageId(long parentMessageId) {
            this.parentMessageId = parentMessageId;
        }

        public int getSeq() {
            return seq;
        }

        public void setSeq(int seq) {
            this.seq = seq;
        }

        public String getProcessId() {
            return processId;
        }

        public void setProcessId(String processId) {
            this.processId = processId;
        }

        public String getMessageStatus() {
            return messageStatus;
        }

        public void setMessageStatus(String messageStatus) {
            this.messageStatus = messageStatus;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public MessageData getUserInput() {
            return userInput;
        }

        public void setUserInput(MessageData userInput) {
            this.userInput = userInput;
        }

        public ChatMessage getAgentOutput() {
            return agentOutput;
        }

        public void setAgentOutput(ChatMessage agentOutput) {
            this.agentOutput = agentOutput;
        }
    }
}
