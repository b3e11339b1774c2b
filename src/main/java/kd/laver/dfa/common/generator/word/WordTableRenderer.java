/*
 * Writes a TableData into a Word document as an optional bold title paragraph followed by a table.
 * The table's first row holds the column names and each later row holds string cells. render
 * builds the content row by row, then setTableAttributes styles the finished table: bold header,
 * fixed width and row height, and borders cut down to the horizontal lines between rows. Styling
 * has to run after all rows exist, because it walks the current rows and the header's current
 * runs.
 */
package kd.laver.dfa.common.generator.word;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.math.BigInteger;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.laver.dfa.common.generator.entity.TableData;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblBorders;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;

public class WordTableRenderer {
    private static final Log logger = LogFactory.getLog(WordTableRenderer.class);

    public static void render(XWPFDocument doc, TableData tableData) throws IOException {
        // Logs the whole table as JSON at info level on every call, so large tables give large log
        // lines.
        logger.info("WordTableRenderer_DataInfo: " + JSON.toJSONString(tableData));
        // 1. 渲染标题
        if (!StringUtils.isEmpty(tableData.getTableName())) {
            XWPFParagraph titleParagraph = doc.createParagraph();
            XWPFRun titleRun = titleParagraph.createRun();
            titleRun.setText(tableData.getTableName());
            titleRun.setBold(true);
            titleRun.setFontSize(10); //设置字体大小为10
        }

        // 2. 创建表格
        XWPFTable table = doc.createTable();

        // 3. 第一行固定的title
        List<String> columnNames = tableData.getColumnNames();
        if (columnNames != null && !columnNames.isEmpty()) {
            // Header cells after the first are appended as needed. With no column names, row 0
            // stays a single empty cell and the data rows follow it.
            XWPFTableRow headerRow = table.getRow(0);
            for (int i = 0; i < columnNames.size(); i++) {
                XWPFTableCell cell = headerRow.getCell(i);
                if (Objects.isNull(headerRow.getCell(i))) {
                    cell = headerRow.createCell();
                }
                cell.setText(columnNames.get(i));
            }
        }

        // 4. 插入行数据
        List<List<String>> rows = tableData.getRows();
        // rows must not be null. Each inner list becomes one new row below the header, in list
        // order.
        IntStream.range(0, rows.size()).forEach(rowIndex -> {
            // createRow copies the cell count of row 0. Cells a longer data row lacks are appended;
            // a shorter row leaves cells empty.
            XWPFTableRow tableRow = table.createRow();
            List<String> row = rows.get(rowIndex);
            IntStream.range(0, row.size()).forEach(colIndex -> {
                XWPFTableCell cell = tableRow.getCell(colIndex);
                if (Objects.isNull(cell)) {
                    cell = tableRow.createCell();
                }
                cell.setText(row.get(colIndex));
            });
        });

        // 5. 设置表格属性
        setTableAttributes(table);
    }

    /**
     * Row 0 always exists, since createTable makes it. Bold is applied only to the runs row 0 has
     * at this moment.
     */
    private static void setTableAttributes(XWPFTable table) {
        // 获取表格属性
        CTTblPr tblPr = table.getCTTbl().getTblPr();
        // Creates the table properties element when it is absent, so width and borders have a
        // place to go.
        if (tblPr == null) {
            tblPr = table.getCTTbl().addNewTblPr();
        }

        // 设置标题行粗体
        for (XWPFTableCell cell : table.getRow(0).getTableCells()) {
            for (XWPFParagraph paragraph : cell.getParagraphs()) {
                for (XWPFRun run : paragraph.getRuns()) {
                    run.setBold(true);
                }
            }
        }

        // 设置表格宽度为页面宽度，单位为缇
        CTTblWidth width = tblPr.addNewTblW();
        width.setType(STTblWidth.DXA);
        // DXA is twentieths of a point. At 1440 twips per inch, 9072 twips is 6.3 inches, about 16
        // cm.
        width.setW(BigInteger.valueOf(9072L));
        // 设置表格行高，单位为缇
        int heightInDxa = 629;
        for (XWPFTableRow row : table.getRows()) {
            row.setHeight(heightInDxa);
        }


        // 设置只有横线的样式
        CTTblBorders borders = tblPr.isSetTblBorders() ? tblPr.getTblBorders() : tblPr.addNewTblBorders();
        // Reuses border elements that already exist instead of adding duplicates. insideH is the
        // line drawn between rows.
        CTBorder insideHBorder = borders.isSetInsideH() ? borders.getInsideH() : borders.addNewInsideH();
        insideHBorder.setVal(STBorder.SINGLE);
        // Removing the top, bottom, left, right and inside-vertical elements leaves the rule
        // between rows as the only border set in the table properties.
        if (borders.isSetTop()) {
            borders.unsetTop();
        }

        if (borders.isSetBottom()) {
            borders.unsetBottom();
        }

        if (borders.isSetLeft()) {
            borders.unsetLeft();
        }

        if (borders.isSetRight()) {
            borders.unsetRight();
        }

        if (borders.isSetInsideV()) {
            borders.unsetInsideV();
        }
    }

}
