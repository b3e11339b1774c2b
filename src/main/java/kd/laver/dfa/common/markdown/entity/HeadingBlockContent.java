/*
 * Immutable heading block of the markdown entity model, holding a level and a text set once by the
 * constructor; the level is not range-checked.
 */
package kd.laver.dfa.common.markdown.entity;

import java.io.Serializable;

/**
 * 标题元素
 */
public class HeadingBlockContent implements BlockContent, Serializable {

    /**
     * 标题级别，1 对应 h1
     */
    private final int level;
    private final String text;

    public HeadingBlockContent(int level, String text) {
        this.level = level;
        this.text = text;
    }

    public int getLevel() {
        return level;
    }

    public String getText() {
        return text;
    }
}
