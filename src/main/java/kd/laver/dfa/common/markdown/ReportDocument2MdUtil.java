/*
 * Renders each block payload type as a Markdown string ending in a newline, which the service
 * implementation concatenates in block order. The methods are stateless and independent of each
 * other. Lists recurse over ListNode trees. Tables are checked for a consistent shape before
 * anything is written.
 */
package kd.laver.dfa.common.markdown;

import java.util.List;

import kd.laver.dfa.common.markdown.entity.HeadingBlockContent;
import kd.laver.dfa.common.markdown.entity.ListBlockContent;
import kd.laver.dfa.common.markdown.entity.ListBlockContent.ListNode;
import kd.laver.dfa.common.markdown.entity.TableBlockContent;
import kd.laver.dfa.common.markdown.entity.TextBlockContent;

/** 
 * @desc            : 报表文档转Markdown工具类
 * @class_name  : ReportDocument2MdUtil 
 */
public class ReportDocument2MdUtil {
    /**
     * 列表转为Markdown
     * @param listBlockContent
     */
    public static String listBlockToMarkdown(ListBlockContent listBlockContent) {
        // Each root starts at indent level 0. The result holds one line per node, in depth-first
        // order.
        List<ListNode> rootNodes = listBlockContent.getRootNodes();
        StringBuilder markdownBuilder = new StringBuilder();
        for (ListNode node : rootNodes) {
            appendNodeToMarkdown(markdownBuilder, node, 0);
        }
        return markdownBuilder.toString();
    }

    /**
     * Writes four spaces per level, then the node text, then recurses into the children one level
     * deeper. For example, root "+ a" with child "+ b" gives "+ a\n    + b\n". Text is written as
     * is, so the marker must already be part of it.
     */
    public static void appendNodeToMarkdown(StringBuilder markdownBuilder, ListNode node, int indentLevel) {
        // 添加缩进
        for (int i = 0; i < indentLevel; i++) {
            markdownBuilder.append("    ");
        }

        markdownBuilder.append(node.getText()).append("\n");

        // Children can be null through the three-argument ListNode constructor or setChildren.
        // Such a node is written as a leaf.
        if (node.getChildren() != null) {
            for (ListNode child : node.getChildren()) {
                appendNodeToMarkdown(markdownBuilder, child, indentLevel + 1);
            }
        }
    }


    /**
     * 表格转为Markdown
     * @param tableBlockContent
     */
    public static String generateMarkdownTable(TableBlockContent tableBlockContent) {
        List<String> headers = tableBlockContent.getHeaders();
        List<List<String>> rows = tableBlockContent.getRows();
        // A null list, a null row, or a row whose size differs from the header count yields "" for
        // the whole table rather than partial output.
        if (headers == null || rows == null) {
            return "";
        }
        for (List<String> row : rows) {
            if (row == null || row.size() != headers.size()) {
                return "";
            }
        }
        StringBuilder markdownTable = new StringBuilder();

        // 添加表头
        markdownTable.append("| ");
        // For example, headers [A, B] with one row [1, 2] produce "| A | B | \n| ---- | ---- | \n|
        // 1 | 2 | \n".
        for (String header : headers) {
            markdownTable.append(header).append(" | ");
        }
        markdownTable.append("\n");

        // 添加分隔行（Markdown 表格语法需要）
        markdownTable.append("| ");
        for (int i = 0; i < headers.size(); i++) {
            markdownTable.append("---- | ");
        }
        markdownTable.append("\n");

        // 添加数据行
        for (List<String> row : rows) {
            markdownTable.append("| ");
            for (String cell : row) {
                markdownTable.append(cell).append(" | ");
            }
            markdownTable.append("\n");
        }

        return markdownTable.toString();
    }

    /**
     * 标题转换为 Markdown
     * @param heading
     */
    public static String headingBlockToMarkdown(HeadingBlockContent heading) {
        StringBuilder markdownBuilder = new StringBuilder();

        // 添加对应数量的 '#' 号
        for (int i = 0; i < heading.getLevel(); i++) {
            markdownBuilder.append("#");
        }

        // 添加空格和文本内容
        markdownBuilder.append(" ").append(heading.getText()).append("\n");

        return markdownBuilder.toString();
    }  

    /**
     * 段落转换为 Markdown
     * @param content
     */
    public static String textBlockToMarkdown(TextBlockContent content) {
        StringBuilder markdownBuilder = new StringBuilder();

        // 如果文本需要加粗，则使用 Markdown 的加粗语法
        if (content.isBold()) {
            markdownBuilder.append("**");
        }

        // 添加文本内容
        markdownBuilder.append(content.getText());

        // 如果文本需要加粗，则结束加粗标记
        if (content.isBold()) {
            markdownBuilder.append("**");
        }

        // 添加换行符
        markdownBuilder.append("\n");

        return markdownBuilder.toString();
    }
}
