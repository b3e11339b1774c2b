/*
 * Holds only a message's text. The example uses it both for the user's question and for the
 * streamed chunks.
 */
package kd.laver.dfa.common.chat.message;

import java.io.Serializable;

/**
 * 消息内容
 */
public class MessageData implements Serializable {

    private String text;

    public MessageData() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
