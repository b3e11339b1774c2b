/*
 * Names the session and the process that one chat turn belongs to, both as strings. The example
 * sets both and hands the request to ChatContext.create.
 */
package kd.laver.dfa.common.chat.entity;

import java.io.Serializable;

/**
 * 对话请求
 */
public class ChatRequest implements Serializable {

    private String sessionId;
    private String processId;

    public ChatRequest() {
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }
}
