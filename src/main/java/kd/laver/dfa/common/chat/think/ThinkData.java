/*
 * Content of an AI reading: a title and its text. Both are plain strings set through setters and
 * are null until set.
 */
package kd.laver.dfa.common.chat.think;

import java.io.Serializable;

/**
 * AI解读内容
 */
public class ThinkData implements Serializable {

    private String text;
    private String title;

    public ThinkData() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
