/*
 * One pushed chat message: a status string, a type string and a MessageData payload. The example
 * fills type "text", a status from a StatusType value and the text chunk.
 */
package kd.laver.dfa.common.chat.message;

import java.io.Serializable;

/**
 * 消息：状态、类型、内容
 */
public class Message implements Serializable {

    private String status;
    private String type;
    private MessageData data;

    public Message() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public MessageData getData() {
        return data;
    }

    public void setData(MessageData data) {
        this.data = data;
    }
}
