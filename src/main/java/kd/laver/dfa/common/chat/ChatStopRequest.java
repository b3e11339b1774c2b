/*
 * Carries the id of the chat process to stop, as a single get/set string field.
 */
package kd.laver.dfa.common.chat;

import java.io.Serializable;

/**
 * 停止对话请求
 */
public class ChatStopRequest implements Serializable {

    private String processId;

    public ChatStopRequest() {
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }
}
