/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
    zh_CN("zh-CN"), zh_TW("zh-TW"), en_US("en-US");

    private final String langTag;

    Lang(String langTag) {
        this.langTag = langTag;
    }

    public String getLangTag() {
        return langTag;
    }

    /**
     * The current request's language.
     */
    public static Lang get() {
        return RequestContext.get().getLang();
    }

    /**
     * Accepts a name (zh_CN) or a tag (zh-CN), in any case; anything else gives null.
     */
    public static Lang from(String lang) {
        for (Lang value : values()) {
            if (value.name().equalsIgnoreCase(lang) || value.langTag.equalsIgnoreCase(lang)) {
                return value;
            }
        }
        return null;
    }
}
