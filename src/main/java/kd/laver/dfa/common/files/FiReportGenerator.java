/*
 * Turns an ordered list of paragraph descriptions into a Word document. Titles, body text, tables
 * and bar, pie or line charts are rendered in list order through WordDocumentWrapper. A table of
 * contents is added once all content exists, and the document is returned as a byte stream.
 */
package kd.laver.dfa.common.files;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import kd.laver.dfa.common.files.model.WordParagraph;
import kd.laver.dfa.common.generator.WordDocumentWrapper;
import kd.laver.dfa.common.generator.entity.ChartData;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class FiReportGenerator {

    public ByteArrayOutputStream doGenerate(List<WordParagraph> paragraphs) throws IOException, InvalidFormatException {
        // A fresh empty document is made on each call, so the generator holds no state between
        // calls.
        WordDocumentWrapper docWrapper = WordDocumentWrapper.wrap(new XWPFDocument());
        // 生成文档条目，目录在最后生成
        for (WordParagraph paragraph : paragraphs) {
            // Each branch casts the content to the class its type implies; a paragraph whose
            // content does not match throws ClassCastException, and a type with no branch adds
            // nothing.
            if (paragraph.getType() == WordParagraph.ParagraphType.TITLE) {
                WordParagraph.TextContent textContent = (WordParagraph.TextContent)paragraph.getContent();
                docWrapper.renderParagraphTitle(textContent.getText(),textContent.getFontSize());
            } else if (paragraph.getType() == WordParagraph.ParagraphType.TEXT) {
                WordParagraph.TextContent textContent = (WordParagraph.TextContent)paragraph.getContent();
                docWrapper.renderBody(textContent.getText(),textContent.getFontSize());
            } else if (paragraph.getType() == WordParagraph.ParagraphType.TABLE) {
                WordParagraph.TableContent tableContent = (WordParagraph.TableContent)paragraph.getContent();
                docWrapper.renderTable(tableContent.getTableData());
            } else if (paragraph.getType() == WordParagraph.ParagraphType.CHART) {
                WordParagraph.ChartContent chartContent = (WordParagraph.ChartContent)paragraph.getContent();
                ChartData chartData = chartContent.getChartData();
                // A chart type outside these three cases renders nothing; a null chart type throws
                // NullPointerException at the switch.
                switch (chartContent.getChartType()) {
                    case BAR:
                        docWrapper.renderBarChart(chartData);
                        break;
                    case PIE:
                        docWrapper.renderPieChart(chartData);
                        break;
                    case LINE:
                        docWrapper.renderLineChart(chartData);
                        break;
                }
            }

        }
        // 生成目录，注意需要使用标题样式
        docWrapper.createTOC();

        return docWrapper.toOutputStream();
    }
}
