/*
 * Converts HTML to Markdown by way of the block-based report document. The HTML path parses the
 * string with jsoup and maps each top-level body element to a DocumentBlock through
 * Md2ReportDocumentUtil. It then passes the resulting document to the document path. The document
 * path walks the block list in order and appends the Markdown that ReportDocument2MdUtil produces
 * for each block type, skipping types it has no case for. The class has no fields, so nothing
 * carries over between calls.
 */
package kd.laver.dfa.common.markdown.impl;

import java.util.List;

import kd.laver.dfa.common.markdown.MarkdownConvertService;
import kd.laver.dfa.common.markdown.Md2ReportDocumentUtil;
import kd.laver.dfa.common.markdown.ReportDocument2MdUtil;
import kd.laver.dfa.common.markdown.entity.DocumentBlock;
import kd.laver.dfa.common.markdown.entity.FIReportDocument;
import kd.laver.dfa.common.markdown.entity.HeadingBlockContent;
import kd.laver.dfa.common.markdown.entity.ListBlockContent;
import kd.laver.dfa.common.markdown.entity.ListBlockContent.ListNode;
import kd.laver.dfa.common.markdown.entity.TableBlockContent;
import kd.laver.dfa.common.markdown.entity.TextBlockContent;
import kd.laver.dfa.common.markdown.enums.MarkdownDataEnum;
import kd.laver.dfa.common.markdown.enums.MarkdownListTypeEnum;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/** 
 * @desc            : Markdown转换接口实现
 * @class_name  : MarkdownConvertServiceImpl
 */
public class MarkdownConvertServiceImpl implements MarkdownConvertService {
    @Override
    public String convertToMarkdown(FIReportDocument reportDocument) {
        // Blocks are rendered in list order; blockIdx is not consulted.
        List<DocumentBlock> blockList = reportDocument.getBlockList();
        StringBuilder markdownStr = new StringBuilder();
        for (DocumentBlock documentBlock : blockList) {
            MarkdownDataEnum type = documentBlock.getType();
            // Switching on a null type throws NullPointerException. Each case casts the content to
            // the class matching the type, so content whose class disagrees with its type throws
            // ClassCastException.
            switch (type) {
                case MARKDOWN_HEADING: {
                    markdownStr.append(
                            ReportDocument2MdUtil.headingBlockToMarkdown((HeadingBlockContent)documentBlock.getContent()));
                    break;
                }
                case MARKDOWN_LIST: {
                    markdownStr.append(
                            ReportDocument2MdUtil.listBlockToMarkdown((ListBlockContent)documentBlock.getContent()));
                    // List output gets an extra newline, leaving a blank line between the list and
                    // the next block.
                    markdownStr.append("\n");
                    break;
                }
                case MARKDOWN_TABLE: {
                    markdownStr.append(
                            ReportDocument2MdUtil.generateMarkdownTable((TableBlockContent)documentBlock.getContent()));
                    break;
                }
                case MARKDOWN_TEXT: {
                    markdownStr.append(
                            ReportDocument2MdUtil.textBlockToMarkdown((TextBlockContent)documentBlock.getContent()));
                    break;
                }
                // IMAGE blocks land here and add nothing to the output.
                default:
                    break;
            }
        }
        return markdownStr.toString();
    }

    @Override
    public String convertToMarkdown(String htmlStr) {
        FIReportDocument reportDocument = new FIReportDocument();
        // getBlockList returns the document's own list, so the blocks added below are the ones
        // that get rendered.
        List<DocumentBlock> blockList = reportDocument.getBlockList();
        htmlToReportDocument(htmlStr, blockList);
        return convertToMarkdown(reportDocument);
    }

    private void htmlToReportDocument(String htmlStr, List<DocumentBlock> blockList) {
        // jsoup places parsed nodes inside a body element, so a fragment such as
        // "<h1>A</h1><p>b</p>" still has both elements as body children.
        Document doc = Jsoup.parse(htmlStr);
        int i = 0;
        try {
            // Only direct children of body are read. Content nested inside other containers, such
            // as a div, is not reached.
            Elements elements = doc.body().children();
            for (Element element : elements) {
                // i counts every child, including skipped ones, so the indices assigned here can
                // have gaps until they are renumbered below.
                i++;
                String tagName = element.tagName();
                switch (tagName) {
                    // h1 to h4 map to levels 1 to 4. h5, h6 and any unlisted tag fall through to
                    // default and are dropped.
                    case "h1":
                        blockList.add(new DocumentBlock(i, MarkdownDataEnum.MARKDOWN_HEADING,
                                Md2ReportDocumentUtil.convertHeading(element.text(), 1)));
                        break;
                    case "h2":
                        blockList.add(new DocumentBlock(i, MarkdownDataEnum.MARKDOWN_HEADING,
                                Md2ReportDocumentUtil.convertHeading(element.text(), 2)));
                        break;
                    case "h3":
                        blockList.add(new DocumentBlock(i, MarkdownDataEnum.MARKDOWN_HEADING,
                                Md2ReportDocumentUtil.convertHeading(element.text(), 3)));
                        break;
                    case "h4":
                        blockList.add(new DocumentBlock(i, MarkdownDataEnum.MARKDOWN_HEADING,
                                Md2ReportDocumentUtil.convertHeading(element.text(), 4)));
                        break;
                    case "ul": {
                        // The fresh ListNode only serves as a holder. Its children become the
                        // list's root nodes, and the holder itself is discarded.
                        ListNode ulNode = new ListNode();
                        Md2ReportDocumentUtil.convertList(ulNode, element, MarkdownListTypeEnum.DISORDERED_LIST);
                        blockList.add(new DocumentBlock(i, MarkdownDataEnum.MARKDOWN_LIST,
                                new ListBlockContent(ulNode.getChildren())));
                        break;
                    }
                    case "ol": {
                        ListNode olNode = new ListNode();
                        Md2ReportDocumentUtil.convertList(olNode, element, MarkdownListTypeEnum.ORDERED_LIST);
                        blockList.add(new DocumentBlock(i, MarkdownDataEnum.MARKDOWN_LIST,
                                new ListBlockContent(olNode.getChildren())));
                        break;
                    }
                    case "table": {
                        blockList.add(new DocumentBlock(i, MarkdownDataEnum.MARKDOWN_TABLE,
                                Md2ReportDocumentUtil.convertTable(element)));
                        break;
                    }
                    case "p": {
                        blockList.add(new DocumentBlock(i, MarkdownDataEnum.MARKDOWN_TEXT,
                                Md2ReportDocumentUtil.convertText(element)));
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception raised while building blocks is rethrown unchecked, with the original
            // as its cause. Jsoup.parse runs before the try, so its exceptions are not wrapped.
            throw new RuntimeException("解析markdown失败", e);
        }
        // Renumbers blocks 1 to n by position, closing gaps left by skipped elements. For example,
        // body children h1, div, p first get 1 and 3, then become 1 and 2.
        for (int j = 1; j <= blockList.size(); j++) {
            blockList.get(j - 1).setBlockIdx(j);
        }

    }

}
