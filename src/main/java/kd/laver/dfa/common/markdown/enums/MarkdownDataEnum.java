/*
 * Kinds of document block, each with a lowercase string code. The renderer has a case for every
 * kind except IMAGE, whose blocks produce no output.
 */
package kd.laver.dfa.common.markdown.enums;

/** 
 * @desc            : Markdown数据类型
 * @class_name  : MarkdownDataEnum 
 */
public enum MarkdownDataEnum {
    MARKDOWN_TABLE("markdown_table"), MARKDOWN_HEADING("markdown_heading"), MARKDOWN_TEXT(
            "markdown_text"), MARKDOWN_LIST("markdown_list"), IMAGE("image");

    private final String type;

    MarkdownDataEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
