/*
 * Turns jsoup HTML elements into the block payloads of a report document: headings, paragraphs,
 * tables and nested lists. Each method takes an element the caller has already picked, and reads
 * only its text and a few tag names. Lists are built recursively into ListNode trees. Each node's
 * text already holds its Markdown marker and inline emphasis, so rendering only has to add
 * indentation.
 */
package kd.laver.dfa.common.markdown;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.laver.dfa.common.markdown.entity.HeadingBlockContent;
import kd.laver.dfa.common.markdown.entity.ListBlockContent;
import kd.laver.dfa.common.markdown.entity.TableBlockContent;
import kd.laver.dfa.common.markdown.entity.TextBlockContent;
import kd.laver.dfa.common.markdown.enums.MarkdownListTypeEnum;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

/** 
 * @desc            : Markdown转报表文档工具类
 * @class_name  : Md2ReportDocumentUtil 
 */
public class Md2ReportDocumentUtil {
    /**
     * @desc            :  创建文档标题内容
     * @method_name : convertHeading 
     * @param text
     * @param level
     */
    public static HeadingBlockContent convertHeading(String text, int level) {
        // The level is passed through unchecked. When rendered, it sets the number of # signs.
        return new HeadingBlockContent(level, text);
    }

    /**
     * @desc            :  创建文档文本内容
     * @method_name : convertText 
     * @param element
     */
    public static TextBlockContent convertText(Element element) {
        String content = element.text();
        boolean bold = false;
        // select matches descendants at any depth, so one bold word anywhere marks the whole
        // paragraph bold, and the text keeps no inline markers. For example, "<p>Net
        // <b>profit</b></p>" gives text "Net profit" with bold true.
        Elements boldElements = element.select("b, strong");
        if (!boldElements.isEmpty()) {
            bold = true;
        }
        return new TextBlockContent(content, bold);
    }

    /**
     * Builds a table from the tr rows: the first row's td or th cells become the headers and every
     * later row becomes a data row. A null table or one without rows gives an empty table.
     */
    public static TableBlockContent convertTable(Element table) {
        TableBlockContent tableBlockContent = new TableBlockContent();
        if (table == null || table.select("tr").isEmpty()) {
            return tableBlockContent;
        }
        // 获取表格的所有行
        Elements rows = table.select("tr");

        // 获取表头，默认为第一行
        Elements headerCells = rows.get(0).select("td, th");
        for (Element headerCell : headerCells) {
            tableBlockContent.getHeaders().add(headerCell.text());
        }

        // 获取表格数据行
        for (int i = 1; i < rows.size(); i++) {
            Element row = rows.get(i);
            Elements cells = row.select("td, th");
            List<String> rowData = new ArrayList<>();
            for (Element cell : cells) {
                rowData.add(cell.text());
            }
            // Each row keeps its own cell count with no padding. generateMarkdownTable later
            // returns an empty string unless every row has as many cells as the header row.
            tableBlockContent.getRows().add(rowData);
        }
        return tableBlockContent;

    }

    /**
     * 解析html，获取列表
     * 
     * @param parentNode
     * @param element
     * @param markdownListTypeEnum
     */
    public static void convertList(ListBlockContent.ListNode parentNode, Element element, MarkdownListTypeEnum markdownListTypeEnum) {
        // Walks direct children only. An li becomes a node under parentNode, and its own children
        // are walked with that node as parent, so lists nested in the item hang below it. A ul or
        // ol met directly inside a list adds its items to the same parentNode under its own type.
        // Other tags are skipped.
        Elements childrenElements = element.children();
        if (childrenElements.isEmpty()) {
            return;
        }
        for (Element childrenElement : childrenElements) {
            if (Objects.isNull(childrenElement)) {
                continue;
            }
            if (childrenElement.tagName().equals("li")) {
                // The marker comes from the enclosing tag: items of a ul get "+ " and items of
                // anything else get "1. ". As a result, every ordered item carries the same "1. "
                // prefix.
                String text = processListItemText(childrenElement, element.tagName().equals("ul"));
                ListBlockContent.ListNode node = new ListBlockContent.ListNode(text, markdownListTypeEnum);
                convertList(node, childrenElement, markdownListTypeEnum);
                parentNode.getChildren().add(node);
            } else if (childrenElement.tagName().equals("ul") || childrenElement.tagName().equals("ol")) {
                // getType throws IllegalArgumentException for any tag other than ol or ul, but
                // this branch only reaches it with those two.
                convertList(parentNode, childrenElement, MarkdownListTypeEnum.getType(childrenElement.tagName()));
            }
        }
    }

    /**
     * Builds one line of item text: the marker, then each direct child in order. Direct ul and ol
     * children are skipped, so their items appear only as child nodes. For example, "<li>Cash
     * <strong>up</strong><ul>…</ul></li>" inside a ul gives "+ Cash **up**".
     */
    private static String processListItemText(Element liElement, boolean isUnordered) {
        StringBuilder sb = new StringBuilder();
        sb.append(isUnordered ? "+ " : "1. ");

        for (Node node : liElement.childNodes()) {
            if (node instanceof Element && ("ul".equals(((Element)node).tagName()) || "ol".equals(((Element)node).tagName()))) {
                continue;
            } else if (node instanceof TextNode) {
                sb.append(((TextNode)node).text());
            } else if (node instanceof Element) {
                // Any other tag contributes its flattened text without markers, including the text
                // of lists nested deeper inside it.
                Element childElement = (Element)node;
                if ("strong".equals(childElement.tagName())) {
                    sb.append("**").append(childElement.text()).append("**");
                } else if ("em".equals(childElement.tagName())) {
                    sb.append("*").append(childElement.text()).append("*");
                } else {
                    // 处理其他标签，如需要可以添加更多条件
                    sb.append(childElement.text());
                }
            }
        }

        return sb.toString();
    }

}
