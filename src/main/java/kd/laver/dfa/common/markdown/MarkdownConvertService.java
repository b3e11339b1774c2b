package kd.laver.dfa.common.markdown;

import kd.laver.dfa.common.markdown.entity.FIReportDocument;

/** 
 * @desc            : Markdown转换服务类
 * @interface_name  : MarkdownConvertService 
 */
public interface MarkdownConvertService {
    /**
     * FIReportDocument 转换为 markdown
     * @param reportDocument
     */
    public String convertToMarkdown(FIReportDocument reportDocument);

    /**
     * html字符串转换为 markdown字符串
     * @param htmlStr
     */
    public String convertToMarkdown(String htmlStr);
}
