/*
 * Lists the supported user languages, each with a lookup code, a display name and a language tag,
 * and maps a code string back to a constant.
 */
package kd.laver.dfa.common.lang;

/**
 * 语言环境
 */
public enum UserLanguage {

    /**
     * 中国大陆
     */
    ZH_CN("zh_CN", "中国大陆", "zh_CN"),
    /**
     * 阿拉伯语
     */
    AR("ar", "阿拉伯语", "AR"),
    /**
     * 美国
     */
    EN("en", "美国 (默认)", "en_US"),
    /**
     * 印度尼西亚
     */
    ID("id", "印度尼西亚", "id_ID"),
    /**
     * 日本
     */
    JA("ja", "日本", "JA"),
    /**
     * 韩国
     */
    KO("ko", "韩国", "KO"),
    /**
     * 马来西亚
     */
    MS("ms", "马来西亚", "ms_MY"),
    /**
     * 泰国
     */
    TH("th", "泰国", "th_TH"),
    /**
     * 越南
     */
    VI("vi", "越南", "vi_VN"),
    /**
     * 中国台湾
     */
    ZH_TW("zh_TW", "中国台湾", "zh_TW");

    private final String code;

    private final String name;

    /**
     * The tag does not follow the code in one pattern: EN has code "en" and tag "en_US", AR has
     * code "ar" and tag "AR".
     */
    private final String languageTag;

    UserLanguage(String code, String name, String languageTag) {
        this.code = code;
        this.name = name;
        this.languageTag = languageTag;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    /**
     * Any code that matches no constant falls back to ZH_CN.
     */
    public static UserLanguage getByCode(String code) {
        return getByCode(code, ZH_CN);
    }

    public static UserLanguage getByCode(String code, UserLanguage defaultLanguage) {
        for (UserLanguage language : values()) {
            // The match is exact and case-sensitive: "zh_cn" does not match ZH_CN, and a null code
            // matches nothing, so the default is returned.
            if (language.getCode().equals(code)) {
                return language;
            }
        }
        return defaultLanguage;
    }
}
