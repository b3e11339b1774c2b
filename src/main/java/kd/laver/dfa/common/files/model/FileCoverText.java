/*
 * Mutable holder for the cover-page text of a generated file: main title, subtitle, stock code
 * text, and a footer flag, set either through the full constructor or through the setters.
 */
package kd.laver.dfa.common.files.model;

public class FileCoverText {
    private String mainTitle; // 主标题
    private String subTitle; // 副标题
    private String stockCodeText; // 股票代码
    private boolean hasFooter;

    /**
     * Each text field starts as a single space rather than null or empty, and the footer flag
     * starts as false.
     */
    public FileCoverText(){
        this.subTitle=" ";
        this.stockCodeText=" ";
        this.mainTitle=" ";
        this.hasFooter=false;
    }

    /**
     * Stores the values as given, with no null or blank check.
     */
    public FileCoverText(String mainTitle, String subTitle, String stockCodeText,boolean hasFooter) {
        this.mainTitle = mainTitle;
        this.subTitle = subTitle;
        this.stockCodeText = stockCodeText;
        this.hasFooter = hasFooter;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getStockCodeText() {
        return stockCodeText;
    }

    public void setStockCodeText(String stockCodeText) {
        this.stockCodeText = stockCodeText;
    }

    public boolean isHasFooter() {
        return hasFooter;
    }

    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }
}
