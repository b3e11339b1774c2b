/*
 * Immutable paragraph block of the markdown entity model, holding text and a bold flag that are
 * both fixed at construction.
 */
package kd.laver.dfa.common.markdown.entity;

import java.io.Serializable;

/**
 * 文本段落元素
 */
public class TextBlockContent implements BlockContent, Serializable {

    private final String text;
    /**
     * 是否加粗
     */
    private final boolean bold;

    public TextBlockContent(String text, boolean bold) {
        this.text = text;
        this.bold = bold;
    }

    public String getText() {
        return text;
    }

    public boolean isBold() {
        return bold;
    }
}
