/*
 * Checks the two inputs the Markdown converter accepts: an HTML string and a block document model.
 * The expected strings fix the exact output, including the heading marks, the bold wrapping, the
 * list indentation, the empty line after each list and the trailing space after each cell in a
 * table row.
 */
package kd.laver.dfa.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import kd.laver.dfa.common.markdown.entity.DocumentBlock;
import kd.laver.dfa.common.markdown.entity.FIReportDocument;
import kd.laver.dfa.common.markdown.entity.HeadingBlockContent;
import kd.laver.dfa.common.markdown.entity.TableBlockContent;
import kd.laver.dfa.common.markdown.entity.TextBlockContent;
import kd.laver.dfa.common.markdown.enums.MarkdownDataEnum;
import kd.laver.dfa.common.markdown.impl.MarkdownConvertServiceImpl;
import org.junit.jupiter.api.Test;

class MarkdownTest {
    private final MarkdownConvertServiceImpl service = new MarkdownConvertServiceImpl();

    @Test
    void htmlBecomesMarkdown() {
        // The second table uses th cells in its first row and again at the start of its second
        // row. The expected output renders the first row as the header row and renders the later
        // th like an ordinary cell.
        String html = "<h1>A</h1><h2>B</h2><h3>C</h3><h4>D</h4><p><b>bold</b></p><p>plain</p>"
                + "<ul><li>x<ul><li>y</li></ul></li></ul><ol><li>one</li></ol>"
                + "<table><tr><td>k</td><td>v</td></tr><tr><td>1</td><td>2</td></tr></table>"
                + "<table><tr><th>季度</th><th>收入</th></tr><tr><th>Q1</th><td>120</td></tr></table>";
        // The nested item "y" is indented by four spaces under "x", and both lists end with an
        // empty line.
        assertEquals("# A\n## B\n### C\n#### D\n**bold**\nplain\n+ x\n    + y\n\n1. one\n\n"
                + "| k | v | \n| ---- | ---- | \n| 1 | 2 | \n"
                + "| 季度 | 收入 | \n| ---- | ---- | \n| Q1 | 120 | \n", service.convertToMarkdown(html));
    }

    @Test
    void blockModelBecomesMarkdownAndAnUnevenTableIsDropped() {
        FIReportDocument document = new FIReportDocument();
        document.getBlockList().add(new DocumentBlock(1, MarkdownDataEnum.MARKDOWN_HEADING, new HeadingBlockContent(2, "收入")));
        document.getBlockList().add(new DocumentBlock(2, MarkdownDataEnum.MARKDOWN_TEXT, new TextBlockContent("增长", true)));
        // Two headers against a three-cell row: the expected output leaves this table out
        // entirely, while the text blocks before and after it still render.
        TableBlockContent uneven = new TableBlockContent();
        uneven.getHeaders().addAll(Arrays.asList("a", "b"));
        uneven.getRows().add(Arrays.asList("1", "2", "3"));
        document.getBlockList().add(new DocumentBlock(3, MarkdownDataEnum.MARKDOWN_TABLE, uneven));
        document.getBlockList().add(new DocumentBlock(4, MarkdownDataEnum.MARKDOWN_TEXT, new TextBlockContent("完", false)));
        // Heading level 2 gives "## ", and the true flag on the first text block wraps it in
        // double asterisks.
        assertEquals("## 收入\n**增长**\n完\n", service.convertToMarkdown(document));
    }
}
