/*
 * Wraps an AI reading's ThinkData content together with a status string. This is the same
 * status-plus-data shape that Message uses for chat messages.
 */
package kd.laver.dfa.common.chat.think;

import java.io.Serializable;

/**
 * AI解读
 */
public class Think implements Serializable {

    private ThinkData data;
    private String status;

    public Think() {
    }

    public ThinkData getData() {
        return data;
    }

    public void setData(ThinkData data) {
        this.data = data;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
