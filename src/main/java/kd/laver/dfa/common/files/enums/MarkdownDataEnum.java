/*
 * Lists the markdown block kinds and the image kind, each with a lowercase string code that
 * getType returns.
 */
package kd.laver.dfa.common.files.enums;

public enum MarkdownDataEnum {
    MARKDOWN_TABLE("markdown_table"),
    MARKDOWN_HEADING("markdown_heading"),
    MARKDOWN_PARAGRAPH("markdown_paragraph"),
    MARKDOWN_UL("markdown_ul"),
    MARKDOWN_OL("markdown_ol"),
    IMAGE("image");


    MarkdownDataEnum(String type) {
        this.type = type;
    }

    private final String type;

    public String getType() {
        return type;
    }
}
