/*
 * List kinds keyed by their HTML tag name, "ol" or "ul", with a lookup from tag name back to
 * constant.
 */
package kd.laver.dfa.common.markdown.enums;

/** 
 * @desc            : markdown列表类型
 * @class_name  : MarkdownListTypeEnum 
 */
public enum MarkdownListTypeEnum {
    ORDERED_LIST("ol"), DISORDERED_LIST("ul"), ;

    private final String type;

    private MarkdownListTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Matches the tag exactly and case-sensitively. Anything else, including null, throws
     * IllegalArgumentException instead of returning null.
     */
    public static MarkdownListTypeEnum getType(String type) {
        for (MarkdownListTypeEnum markdownListTypeEnum : MarkdownListTypeEnum.values()) {
            if (markdownListTypeEnum.getType().equals(type)) {
                return markdownListTypeEnum;
            }
        }
        throw new IllegalArgumentException("Invalid type: " + type);
    }
}
