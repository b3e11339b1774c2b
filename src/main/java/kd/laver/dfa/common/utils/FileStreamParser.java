/*
 * Extracts plain text from an uploaded document stream and picks a parser from the file name's
 * extension. Word, PowerPoint and PDF files go to POI or PDFBox text extractors, and both
 * spreadsheet formats go through WorkbookFactory, which flattens them sheet by sheet into
 * tab-separated lines. parseFileStream wraps the stream in a marked BufferedInputStream before
 * dispatch, and each parser resets to that mark before it reads. The wrapper, and with it the
 * caller's stream, is closed after the parser returns or throws.
 */
package kd.laver.dfa.common.utils;

import java.io.BufferedInputStream;
import java.io.InputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hslf.usermodel.HSLFShape;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextParagraph;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.sl.extractor.SlideShowExtractor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class FileStreamParser {

    /**
     * 根据文件流解析不同类型的文件内容
     * @param inputStream 文件输入流
     * @param fileName 文件名（用于判断文件类型）
     * @return 文件内容
     */
    public static String parseFileStream(InputStream inputStream, String fileName) throws Exception {
        // Both arguments are required, and a null in either fails before the stream is wrapped.
        if (inputStream == null || fileName == null) {
            throw new IllegalArgumentException("输入流和文件名不能为空");
        }

        // 将输入流转换为可重复读取的流
        BufferedInputStream bufferedStream = new BufferedInputStream(inputStream);
        // Each parser method calls reset first, which on a BufferedInputStream needs an earlier
        // mark; the largest possible read limit keeps that mark valid.
        bufferedStream.mark(Integer.MAX_VALUE); // 标记流位置

        // Lower-casing makes the match case-insensitive, and an empty extension reaches the
        // default branch.
        String fileExtension = getFileExtension(fileName).toLowerCase();
        String content = "";

        try {
            // Both spreadsheet extensions share one path because WorkbookFactory finds the actual
            // format from the content.
            switch (fileExtension) {
                case "doc":
                    content = parseDocFile(bufferedStream);
                    break;
                case "docx":
                    content = parseDocxFile(bufferedStream);
                    break;
                case "ppt":
                    content = parsePptFile(bufferedStream);
                    break;
                case "pptx":
                    content = parsePptxFile(bufferedStream);
                    break;
                case "pdf":
                    content = parsePdfFile(bufferedStream);
                    break;
                case "xls":
                case "xlsx":
                    content = parseExcelFile(bufferedStream);
                    break;
                default:
                    // Any other extension, including an empty one, raises
                    // UnsupportedOperationException, and the finally block still closes the
                    // stream.
                    throw new UnsupportedOperationException("不支持的文件格式: " + fileExtension);
            }
        } finally {
            // 关闭流
            bufferedStream.close();
        }
        return content;
    }

    /**
     * 解析.doc文件
     */
    private static String parseDocFile(InputStream inputStream) throws Exception {
        inputStream.reset(); // 重置流位置
        HWPFDocument document = new HWPFDocument(inputStream);
        WordExtractor extractor = new WordExtractor(document);
        String text = extractor.getText();
        extractor.close();
        document.close();
        return text;
    }

    /**
     * 解析.docx文件
     */
    private static String parseDocxFile(InputStream inputStream) throws Exception {
        inputStream.reset(); // 重置流位置
        XWPFDocument document = new XWPFDocument(inputStream);
        XWPFWordExtractor extractor = new XWPFWordExtractor(document);
        String text = extractor.getText();
        extractor.close();
        document.close();
        return text;
    }

    /**
     * 解析.ppt文件
     */
    private static String parsePptFile(InputStream inputStream) throws Exception {
        inputStream.reset(); // 重置流位置
        HSLFSlideShow slideShow = new HSLFSlideShow(inputStream);
        // SlideShowExtractor works on the common slide-show interface, so .ppt and .pptx share it
        // and differ only in the shape and paragraph type parameters.
        SlideShowExtractor<HSLFShape, HSLFTextParagraph> extractor = new SlideShowExtractor<>(slideShow);
        String text = extractor.getText();
        extractor.close();
        slideShow.close();
        return text;
    }

    /**
     * 解析.pptx文件
     */
    private static String parsePptxFile(InputStream inputStream) throws Exception {
        inputStream.reset(); // 重置流位置
        XMLSlideShow slideShow = new XMLSlideShow(inputStream);
        SlideShowExtractor<XSLFShape, XSLFTextParagraph> extractor = new SlideShowExtractor<>(slideShow);
        String text = extractor.getText();
        extractor.close();
        slideShow.close();
        return text;
    }

    /**
     * 解析.pdf文件
     */
    private static String parsePdfFile(InputStream inputStream) throws Exception {
        inputStream.reset(); // 重置流位置
        // PDFBox loads the whole document from the stream, and a PDFTextStripper with default
        // settings extracts the text of all pages in order.
        PDDocument document = PDDocument.load(inputStream);
        PDFTextStripper stripper = new PDFTextStripper();
        String text = stripper.getText(document);
        document.close();
        return text;
    }


    /**
     * 获取文件扩展名
     */
    private static String getFileExtension(String fileName) {
        // lastIndexOf takes the final segment, so "a.b.pdf" yields "pdf", while "archive" (no dot)
        // or "a." yields "".
        int lastDotIndex = fileName.lastIndexOf('.');
        if (lastDotIndex == -1) {
            return "";
        }
        return fileName.substring(lastDotIndex + 1);
    }

    /**
     * 解析Excel文件输入流，支持xlsx和xls格式
     *
     * @return 文件内容
     */
    public static String parseExcelFile( InputStream inputStream) throws Exception {
        // This method is public but still calls reset, so the stream passed in must support mark
        // and already be marked, as the BufferedInputStream from parseFileStream is.
        inputStream.reset(); // 重置流位置
        // 使用WorkbookFactory智能识别并打开xlsx或xls文件
        Workbook workbook = WorkbookFactory.create(inputStream);
        return parseWorkbookContents(workbook);
    }

    /**
     * 解析Workbook内容
     *
     * @param workbook Excel工作簿对象
     * @return 格式化后的内容
     */
    private static String parseWorkbookContents(Workbook workbook) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Each cell is rendered as its displayed text, so a numeric cell formatted "0.00" that
        // holds 3 gives "3.00". With no evaluator supplied, a formula cell gives its formula text.
        DataFormatter formatter = new DataFormatter(); // 用于格式化单元格的值，避免科学计数法

        for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
            Sheet sheet = workbook.getSheetAt(i);
            if (sheet == null) {
                continue;
            }
            // Each sheet starts with a header line such as "--- Sheet: Sales ---".
            sb.append("--- Sheet: ").append(sheet.getSheetName()).append(" ---\n");

            // The sheet and row iterators yield only rows and cells that exist in the file, so
            // empty rows add no line and skipped columns add no extra tab.
            for (Row row : sheet) {
                if (row == null) {
                    continue;
                }

                boolean firstCell = true;
                for (Cell cell : row) {
                    if (cell == null) { // 如果单元格为空，使用制表符占位以保持格式
                        if (!firstCell) sb.append("\t");
                        firstCell = false;
                        continue;
                    }

                    // A tab goes before every cell except the first, so cells "a", "b" and "c"
                    // produce "a\tb\tc" followed by the newline below.
                    if (!firstCell) {
                        sb.append("\t"); // 单元格之间使用制表符分隔
                    }

                    sb.append(formatter.formatCellValue(cell)); // 使用formatCellValue自动处理数据类型

                    firstCell = false;
                }
                sb.append("\n"); // 行之间使用换行符分隔
            }
        }
        // The workbook that parseExcelFile opened is closed here, after every sheet has been
        // flattened.
        workbook.close();
        return sb.toString();
    }
}
