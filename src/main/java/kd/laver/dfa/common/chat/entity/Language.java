/*
 * Plain holder of one language's number, tag and display name, filled by
 * ChatContext.initializeOutputLang from a Lang enum name, that enum's language tag and the
 * description of a language record.
 */
package kd.laver.dfa.common.chat.entity;

public class Language {
    private String languageNumber; // 语言编码
    private String languageTag; // 语言标签
    private String languageName; //语言名称

    public String getLanguageNumber() {
        return languageNumber;
    }

    public void setLanguageNumber(String languageNumber) {
        this.languageNumber = languageNumber;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public void setLanguageTag(String languageTag) {
        this.languageTag = languageTag;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }
}
