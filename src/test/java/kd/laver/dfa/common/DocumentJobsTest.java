/*
 * Tests document generation and parsing. FiReportGenerator turns a list of WordParagraph into a
 * .docx, which is reopened with POI and inspected, and WordDocumentWrapper writes titles, breaks,
 * body text and a table of contents directly. ExcelReaderUtil reads each sheet with its own
 * headers and typed cells, and PdfFileUtils flattens bookmarks and splits the text by chapter.
 * FileStreamParser chooses an extractor by file extension. Except for the .doc sample, which comes
 * from a classpath resource, the workbook and PDF fixtures are built in memory by workbook() and
 * pdf().
 */
package kd.laver.dfa.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.laver.dfa.common.files.ExcelCellDataType;
import kd.laver.dfa.common.files.ExcelReaderUtil;
import kd.laver.dfa.common.files.FiReportGenerator;
import kd.laver.dfa.common.files.model.WordParagraph;
import kd.laver.dfa.common.generator.WordDocumentWrapper;
import kd.laver.dfa.common.generator.entity.ChartData;
import kd.laver.dfa.common.generator.entity.SeriesData;
import kd.laver.dfa.common.generator.entity.TableData;
import kd.laver.dfa.common.utils.FileStreamParser;
import kd.laver.dfa.common.utils.PdfFileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xddf.usermodel.chart.XDDFChartData;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFChart;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.jupiter.api.Test;

class DocumentJobsTest {

    /**
     * Three categories, Q1 to Q3, and two series; each value list is copied into an
     * ArrayList<Number> so that Integer and Double values can be mixed in one series.
     */
    private static ChartData chart(String title, List<? extends Number> values, List<? extends Number> costs) {
        ChartData chart = new ChartData();
        chart.setTitle(title);
        chart.setxAxisName("季度");
        chart.setyAxisName("万元");
        chart.setCategories(Arrays.asList("Q1", "Q2", "Q3"));
        chart.setSeriesDataList(Arrays.asList(new SeriesData<>("收入", new ArrayList<Number>(values)),
                new SeriesData<>("成本", new ArrayList<Number>(costs))));
        return chart;
    }

    private static WordParagraph chartParagraph(WordParagraph.ChartType type, ChartData data) {
        return new WordParagraph(WordParagraph.ParagraphType.CHART, new WordParagraph.ChartContent(type, data));
    }

    /**
     * Each series' points as read back from the chart part: "category=value".
     */
    private static List<List<String>> plotted(XWPFChart chart) {
        List<List<String>> plotted = new ArrayList<>();
        XDDFChartData data = chart.getChartSeries().get(0);
        for (int s = 0; s < data.getSeriesCount(); s++) {
            XDDFChartData.Series series = data.getSeries(s);
            List<String> points = new ArrayList<>();
            for (int i = 0; i < series.getValuesData().getPointCount(); i++) {
                points.add(series.getCategoryData().getPointAt(i) + "=" + series.getValuesData().getPointAt(i).doubleValue());
            }
            plotted.add(points);
        }
        return plotted;
    }

    private static XWPFDocument generate(WordParagraph... paragraphs) throws Exception {
        // Reopening the generated bytes checks what a reader of the saved file sees, not the
        // generator's in-memory objects.
        ByteArrayOutputStream out = new FiReportGenerator().doGenerate(Arrays.asList(paragraphs));
        return new XWPFDocument(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    void wordReportHoldsTextTableChartsAndTableOfContents() throws Exception {
        // The table title "明细" appears as a paragraph of its own, and the table has a header row
        // plus two data rows, hence three rows.
        TableData table = new TableData("明细", Arrays.asList("季度", "收入"),
                Arrays.asList(Arrays.asList("Q1", "120"), Arrays.asList("Q2", "135")));
        XWPFDocument doc = generate(
                new WordParagraph(WordParagraph.ParagraphType.TITLE, new WordParagraph.TextContent("一、收入", 16)),
                new WordParagraph(WordParagraph.ParagraphType.TEXT, new WordParagraph.TextContent("收入逐季增长", 11)),
                new WordParagraph(WordParagraph.ParagraphType.TABLE, new WordParagraph.TableContent(table)),
                new WordParagraph(WordParagraph.ParagraphType.TABLE, new WordParagraph.TableContent(new TableData("",
                        Collections.emptyList(), Collections.singletonList(Arrays.asList("Q3", "150"))))),
                new WordParagraph(WordParagraph.ParagraphType.TITLE, new WordParagraph.TextContent("二、图表", 16)),
                chartParagraph(WordParagraph.ChartType.BAR, chart("柱", Arrays.asList(120, 135.5, 150), Arrays.asList(80, 90, 95.25))),
                chartParagraph(WordParagraph.ChartType.LINE, chart("线", Arrays.asList(1.5, 2, 3), Arrays.asList(4, 5, 6.75))),
                chartParagraph(WordParagraph.ChartType.PIE, chart("饼", Arrays.asList(1, 2, 3), Arrays.asList(1, 2, 3))));

        List<String> texts = doc.getParagraphs().stream().map(XWPFParagraph::getText).collect(Collectors.toList());
        assertTrue(texts.contains("一、收入"));
        assertTrue(texts.contains("收入逐季增长"));
        assertTrue(texts.contains("明细"));
        // Only the two TITLE paragraphs carry an outline level, and that level is 0; body text,
        // table titles and chart paragraphs carry none.
        for (XWPFParagraph paragraph : doc.getParagraphs()) {
            boolean title = paragraph.getText().equals("一、收入") || paragraph.getText().equals("二、图表");
            boolean outlined = paragraph.getCTP().isSetPPr() && paragraph.getCTP().getPPr().isSetOutlineLvl();
            assertEquals(title, outlined, paragraph.getText());
            if (title) {
                assertEquals(0, paragraph.getCTP().getPPr().getOutlineLvl().getVal().intValue());
            }
        }
        XWPFTable wordTable = doc.getTables().get(0);
        assertEquals(3, wordTable.getNumberOfRows());
        assertEquals("收入", wordTable.getRow(0).getCell(1).getText());
        assertEquals("135", wordTable.getRow(2).getCell(1).getText());
        assertEquals("150", doc.getTables().get(1).getRow(1).getCell(1).getText(), "cells beyond the header are added");
        List<XWPFChart> charts = doc.getCharts();
        assertEquals(3, charts.size());
        // Each chart part holds one plot of the requested kind, and mixed Integer and Double
        // inputs are read back as doubles, e.g. 120 as 120.0 and 95.25 unchanged.
        assertEquals(1, charts.get(0).getCTChart().getPlotArea().sizeOfBarChartArray());
        assertEquals(Arrays.asList(Arrays.asList("Q1=120.0", "Q2=135.5", "Q3=150.0"), Arrays.asList("Q1=80.0", "Q2=90.0", "Q3=95.25")),
                plotted(charts.get(0)));
        assertEquals(1, charts.get(1).getCTChart().getPlotArea().sizeOfLineChartArray());
        assertEquals(Arrays.asList(Arrays.asList("Q1=1.5", "Q2=2.0", "Q3=3.0"), Arrays.asList("Q1=4.0", "Q2=5.0", "Q3=6.75")),
                plotted(charts.get(1)));
        // For the pie chart only the point count of the first series is checked, read from literal
        // values rather than from a cell reference.
        assertEquals(3, charts.get(2).getCTChart().getPlotArea().getPieChartArray(0).getSerArray(0).getVal().getNumLit().sizeOfPtArray());
        // The table-of-contents field instruction and its caption are searched for in the raw body
        // XML rather than in paragraph text.
        String body = doc.getDocument().getBody().xmlText();
        assertTrue(body.contains("TOC \\o"), "the table of contents field is in the document");
        assertTrue(body.contains("Table of Contents"));
    }

    @Test
    void barValuesAreLabelledOnlyWhenTheFirstSeriesPrintsShort() throws Exception {
        // In both charts the second series is 1, 2, 3 and only the first series differs: 1234.5 in
        // the first chart, 123456789.25 in the second. The label flag on series index 1 follows
        // the printed length of the first series.
        XWPFDocument doc = generate(
                chartParagraph(WordParagraph.ChartType.BAR, chart("short", Arrays.asList(1234.5, 1234.5, 1234.5), Arrays.asList(1, 2, 3))),
                chartParagraph(WordParagraph.ChartType.BAR, chart("long", Arrays.asList(123456789.25, 123456789.25, 123456789.25, 123456789.25), Arrays.asList(1, 2, 3, 4))));
        assertTrue(doc.getCharts().get(0).getCTChart().getPlotArea().getBarChartArray(0).getSerArray(1).getDLbls().getShowVal().getVal());
        assertFalse(doc.getCharts().get(1).getCTChart().getPlotArea().getBarChartArray(0).getSerArray(1).getDLbls().getShowVal().getVal());
    }

    @Test
    void wrapperWritesTitleBreaksAndReopens() throws Exception {
        WordDocumentWrapper wrapper = WordDocumentWrapper.wrap(new XWPFDocument());
        wrapper.renderDocumentTitle("年度报告", 22);
        // tabPage and tabRow each add a paragraph, so the body text comes after the title at index
        // 0 and lands at index 3; createTOC, called last, does not shift it.
        wrapper.tabPage();
        wrapper.tabRow();
        wrapper.renderBody("正文", 11);
        wrapper.createTOC();
        XWPFDocument doc = new XWPFDocument(wrapper.toInputStream());
        assertEquals("年度报告", doc.getParagraphs().get(0).getText());
        String body = doc.getDocument().getBody().xmlText();
        assertTrue(body.contains("w:type=\"page\""));
        assertEquals("正文", doc.getParagraphs().get(3).getText());
    }

    /**
     * Builds the same two-sheet workbook for either POI format and returns its bytes. Sheet one
     * has five headers and one row with text, a number, a date-formatted date, a timestamp
     * formatted with its time and 0.1234 formatted as a percentage. Sheet two has its own two
     * headers and the integer 7.
     */
    private static byte[] workbook(Workbook workbook) throws IOException {
        CellStyle dateStyle = workbook.createCellStyle();
        dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd"));
        Sheet first = workbook.createSheet("收入");
        Row header = first.createRow(0);
        header.createCell(0).setCellValue("名称");
        header.createCell(1).setCellValue("金额");
        header.createCell(2).setCellValue("日期");
        Row row = first.createRow(1);
        row.createCell(0).setCellValue("华东");
        row.createCell(1).setCellValue(1234.5);
        row.createCell(2).setCellValue(java.sql.Date.valueOf("2024-03-31"));
        row.getCell(2).setCellStyle(dateStyle);
        // Header cells 3 and 4 are created after the data row, which does not change their
        // position in row 0.
        header.createCell(3).setCellValue("时间");
        header.createCell(4).setCellValue("占比");
        CellStyle timeStyle = workbook.createCellStyle();
        timeStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd hh:mm"));
        row.createCell(3).setCellValue(java.sql.Timestamp.valueOf("2024-03-31 15:45:00"));
        row.getCell(3).setCellStyle(timeStyle);
        CellStyle percentStyle = workbook.createCellStyle();
        percentStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("0.00%"));
        row.createCell(4).setCellValue(0.1234);
        row.getCell(4).setCellStyle(percentStyle);
        Sheet second = workbook.createSheet("成本");
        second.createRow(0).createCell(0).setCellValue("区域");
        second.getRow(0).createCell(1).setCellValue("数量");
        second.createRow(1).createCell(0).setCellValue("华南");
        second.getRow(1).createCell(1).setCellValue(7);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The workbook is closed after writing; by then the bytes are already in out.
        workbook.write(out);
        workbook.close();
        return out.toByteArray();
    }

    @Test
    void excelSheetsAreReadWithTheirOwnHeadersAndTypedCells() throws Exception {
        byte[] xlsx = workbook(new XSSFWorkbook());
        // Sheets are listed in workbook order.
        List<ExcelReaderUtil.SheetInfo> sheets = ExcelReaderUtil.readExcelSheets(new ByteArrayInputStream(xlsx));
        assertEquals(Arrays.asList("收入", "成本"), sheets.stream().map(ExcelReaderUtil.SheetInfo::getSheetName).collect(Collectors.toList()));

        // Each sheet gets its own header list from row 0, with typed data rows after it.
        List<ExcelReaderUtil.SheetData> data = ExcelReaderUtil.readExcelFile(new ByteArrayInputStream(xlsx));
        assertEquals(Arrays.asList("名称", "金额", "日期", "时间", "占比"), data.get(0).getHeaders());
        List<ExcelReaderUtil.ParseCellData> cells = data.get(0).getDataList().get(0);
        assertEquals(ExcelCellDataType.TEXT, cells.get(0).getDataType());
        assertEquals("华东", cells.get(0).getDataVal());
        assertEquals(ExcelCellDataType.NUMBER, cells.get(1).getDataType());
        assertEquals(new BigDecimal("1234.5"), cells.get(1).getDataVal());
        assertEquals(ExcelCellDataType.DATE, cells.get(2).getDataType());
        // The date cell is typed DATE and read as a LocalDate; the timestamp cell is read as the
        // same LocalDate, without its 15:45.
        assertEquals(LocalDate.of(2024, 3, 31), cells.get(2).getDataVal());
        assertEquals(LocalDate.of(2024, 3, 31), cells.get(3).getDataVal());
        // The percentage cell yields the stored 0.1234, not the displayed 12.34%.
        assertEquals(new BigDecimal("0.1234"), cells.get(4).getDataVal());
        assertEquals(Arrays.asList("区域", "数量"), data.get(1).getHeaders());
        // compareTo rather than equals, because BigDecimal.equals also compares scale and the
        // number may come back as 7.0.
        assertEquals(0, new BigDecimal(7).compareTo((BigDecimal) data.get(1).getDataList().get(0).get(1).getDataVal()));
    }

    /**
     * One Helvetica page per text; the outline always points at page indexes 0, 1 and 2, so
     * callers must pass at least three texts, and each call here passes four.
     */
    private static byte[] pdf(String... pageTexts) throws IOException {
        try (PDDocument document = new PDDocument()) {
            for (String text : pageTexts) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 12);
                    content.newLineAtOffset(72, 700);
                    content.showText(text);
                    content.endText();
                }
            }
            PDDocumentOutline outline = new PDDocumentOutline();
            document.getDocumentCatalog().setDocumentOutline(outline);
            // Chapter 1 points at page 0 and has children Section 1.1 on page 0 and Section 1.2 on
            // page 1; Chapter 2 points at page 2.
            PDOutlineItem one = item(document, "Chapter 1", 0);
            one.addLast(item(document, "Section 1.1", 0));
            one.addLast(item(document, "Section 1.2", 1));
            outline.addLast(one);
            outline.addLast(item(document, "Chapter 2", 2));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    private static PDOutlineItem item(PDDocument document, String title, int pageIndex) {
        PDOutlineItem item = new PDOutlineItem();
        item.setTitle(title);
        // The destination is the page object itself, which extractPdfBookMarks reports as a
        // 1-based page number.
        item.setDestination(document.getPage(pageIndex));
        return item;
    }

    @Test
    void pdfChaptersAreFlattenedAndSplitByPage() throws Exception {
        byte[] pdf = pdf("alpha page", "beta page", "gamma page", "delta page");
        List<PdfFileUtils.Bookmark> bookmarks = PdfFileUtils.extractPdfBookMarks(new ByteArrayInputStream(pdf));
        // Bookmarks come out flattened, each parent before its children, with 1-based pages.
        assertEquals(Arrays.asList("Chapter 1:1", "Section 1.1:1", "Section 1.2:2", "Chapter 2:3"),
                bookmarks.stream().map(b -> b.getTitle() + ":" + b.getPageNumber()).collect(Collectors.toList()));

        Map<String, String> chapters = PdfFileUtils.extractPdfText(new ByteArrayInputStream(pdf), bookmarks);
        // Chapter 1 spans pages 1-3, so its sections (starting inside it) are dropped as duplicates.
        assertEquals(Arrays.asList("Chapter 1", "Chapter 2"), new ArrayList<>(chapters.keySet()));
        // Chapter 1 runs through page 3, where Chapter 2 starts, and stops before page 4, which
        // goes to Chapter 2.
        assertTrue(chapters.get("Chapter 1").contains("alpha page"));
        assertTrue(chapters.get("Chapter 1").contains("gamma page"));
        assertFalse(chapters.get("Chapter 1").contains("delta page"));
        assertTrue(chapters.get("Chapter 2").contains("delta page"));
    }

    private static String parse(byte[] content, String name) throws Exception {
        return FileStreamParser.parseFileStream(new ByteArrayInputStream(content), name);
    }

    @Test
    void textIsExtractedFromEachSupportedFormat() throws Exception {
        XWPFDocument docx = new XWPFDocument();
        docx.createParagraph().createRun().setText("docx text");
        ByteArrayOutputStream docxOut = new ByteArrayOutputStream();
        docx.write(docxOut);
        // The extension is matched regardless of case.
        assertTrue(parse(docxOut.toByteArray(), "a.DOCX").contains("docx text"));

        XMLSlideShow pptx = new XMLSlideShow();
        pptx.createSlide().createTextBox().setText("pptx text");
        ByteArrayOutputStream pptxOut = new ByteArrayOutputStream();
        pptx.write(pptxOut);
        assertTrue(parse(pptxOut.toByteArray(), "a.pptx").contains("pptx text"));

        HSLFSlideShow ppt = new HSLFSlideShow();
        ppt.createSlide().createTextBox().setText("ppt text");
        ByteArrayOutputStream pptOut = new ByteArrayOutputStream();
        ppt.write(pptOut);
        assertTrue(parse(pptOut.toByteArray(), "a.ppt").contains("ppt text"));

        // Four pages, because the pdf fixture's outline refers to page index 2.
        assertTrue(parse(pdf("pdf text", "more", "x", "y"), "a.pdf").contains("pdf text"));
        assertTrue(parse(workbook(new XSSFWorkbook()), "a.xlsx").contains("华东"));
        // The .xls case uses an HSSF workbook and looks for text from the second sheet, so sheets
        // beyond the first are extracted too.
        assertTrue(parse(workbook(new HSSFWorkbook()), "a.xls").contains("华南"));

        // The .doc case reads a classpath resource instead of building a document in memory.
        try (InputStream doc = DocumentJobsTest.class.getResourceAsStream("/sample.doc")) {
            assertTrue(FileStreamParser.parseFileStream(doc, "sample.doc").contains("doc text"));
        }
    }

    @Test
    void unsupportedOrMissingInputIsRefused() {
        // An unknown or missing extension gives UnsupportedOperationException, while a null stream
        // or a null name gives IllegalArgumentException; the null name is refused even when the
        // stream is valid.
        assertThrows(UnsupportedOperationException.class, () -> parse(new byte[]{1, 2}, "a.txt"));
        assertThrows(UnsupportedOperationException.class, () -> parse(new byte[]{1, 2}, "noextension"));
        assertThrows(IllegalArgumentException.class, () -> FileStreamParser.parseFileStream(null, "a.pdf"));
        assertThrows(IllegalArgumentException.class,
                () -> FileStreamParser.parseFileStream(new ByteArrayInputStream(new byte[0]), null));
    }
}
