/*
 * Wraps a POI XWPFDocument. Text, chart and table content is built by passing the wrapped document
 * to static renderer methods, and page breaks, line breaks and the table-of-contents block are
 * added here directly. The order of calls therefore decides the order of the document's content.
 * toOutputStream serializes the document's current state. createTOC adds a content-control block
 * and keeps its CustomTOC for later access through getToc.
 */
package kd.laver.dfa.common.generator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import kd.laver.dfa.common.generator.entity.ChartData;
import kd.laver.dfa.common.generator.entity.TableData;
import kd.laver.dfa.common.generator.word.CustomTOC;
import kd.laver.dfa.common.generator.word.WordBarChartRenderer;
import kd.laver.dfa.common.generator.word.WordLineChartRenderer;
import kd.laver.dfa.common.generator.word.WordPieChartRenderer;
import kd.laver.dfa.common.generator.word.WordTableRenderer;
import kd.laver.dfa.common.generator.word.WordTextRenderer;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtBlock;

/**
 * Word文件包装对象
 */
public class WordDocumentWrapper {
    /**
     * 包装内容
     */
    private final XWPFDocument document;

    /**
     * Null until createTOC runs, so getToc returns null before that.
     */
    private CustomTOC toc;


    /**
     * 获取内容
     */
    public XWPFDocument getDocument() {
        return document;
    }

    /**
     * 转换成字节流
     */
    public ByteArrayInputStream toInputStream() throws IOException {
        // Serializes the whole document into memory, then copies the bytes into a new array, so
        // two full copies exist at once.
        return new ByteArrayInputStream(this.toOutputStream().toByteArray());
    }

    /**
     * 转换成字节流
     */
    public ByteArrayOutputStream toOutputStream() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Each call serializes the document as it is now, so content added afterwards appears in
        // later calls.
        document.write(bos);
        return bos;
    }

    /**
     * Only wrap reaches this. The document is not copied, so changes made through getDocument and
     * through the wrapper affect the same object.
     */
    private WordDocumentWrapper(XWPFDocument document) {
        this.document = document;
    }

    public static WordDocumentWrapper wrap(XWPFDocument document) {
        return new WordDocumentWrapper(document);
    }

    //渲染一段内容
    public void renderBody(String text, int fontSize) {
        WordTextRenderer.renderBody(document, text, fontSize);
    }


    //创建大标题
    public void renderDocumentTitle(String text, int fontSize) {
        WordTextRenderer.renderDocumentTitle(document, text, fontSize);
    }


    //创建段落标题
    public void renderParagraphTitle(String text, int fontSize) {
        WordTextRenderer.renderParagraphTitle(document, text, fontSize);
    }

    //创建饼图
    public void renderPieChart(ChartData chartData) throws IOException, InvalidFormatException {
        WordPieChartRenderer.render(document, chartData);
    }

    // 创建折线图
    public void renderLineChart(ChartData chartData) throws IOException, InvalidFormatException {
        WordLineChartRenderer.render(document, chartData);
    }

    // 创建柱状图
    public void renderBarChart(ChartData chartData) throws IOException, InvalidFormatException {
        WordBarChartRenderer.render(document, chartData);
    }

    // 创建表格
    public void renderTable(TableData tableData) throws IOException {
        WordTableRenderer.render(document, tableData);
    }

    /**
     * 分页
     */
    public void tabPage() {
        // The page break sits in its own new paragraph, so whatever is rendered next starts on a
        // new page.
        XWPFParagraph paragraph = document.createParagraph();
        XWPFRun run = paragraph.createRun();
        run.addBreak(BreakType.PAGE);
    }

    /**
     * 换行
     */
    public void tabRow() {
        XWPFParagraph paragraph = document.createParagraph();
        XWPFRun run = paragraph.createRun();
        // A no-argument addBreak adds a plain line break inside a new, otherwise empty paragraph.
        run.addBreak();
    }

    /**
     * 创建目录
     */
    public void createTOC() {
        // The block is added to the body's end at the moment of the call, so the table of contents
        // lands wherever this call falls in the sequence. A second call adds another block, and
        // getToc then returns only the newest one.
        CTSdtBlock cTSdtBlock = document.getDocument().getBody().addNewSdt();
        this.toc = new CustomTOC(cTSdtBlock);
    }

    /**
     * 获取目录
     */
    public CustomTOC getToc() {
        return this.toc;
    }
}
