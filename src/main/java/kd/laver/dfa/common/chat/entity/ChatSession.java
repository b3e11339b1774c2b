/*
 * Pairs a session id with the websocket id used to push its messages. Both are strings. The
 * example parses the session id as a long and uses the websocket id to bind a process and read its
 * outbox.
 */
package kd.laver.dfa.common.chat.entity;

import java.io.Serializable;

/**
 * 会话：会话id与推送消息的websocket标识
 */
public class ChatSession implements Serializable {

    private String sessionId;
    private String wsId;

    public ChatSession() {
    }

    public ChatSession(String sessionId, String wsId) {
        this.sessionId = sessionId;
        this.wsId = wsId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getWsId() {
        return wsId;
    }

    public void setWsId(String wsId) {
        this.wsId = wsId;
    }
}
