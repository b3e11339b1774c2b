/*
 * Reads an Excel workbook from a stream into per-sheet headers and typed cell rows, or lists only
 * its sheet names and numbers. readExcelFile drives EasyExcel one sheet at a time with a single
 * shared listener. For each sheet it resets the listener, lets the read fire invokeHead and then
 * invoke for each row, and snapshots the result with sheetData. The header map decides which
 * columns every row keeps, so headers and cells line up by position.
 */
package kd.laver.dfa.common.files;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelReader;
import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.enums.CellDataTypeEnum;
import com.alibaba.excel.event.AnalysisEventListener;
import com.alibaba.excel.metadata.Cell;
import com.alibaba.excel.metadata.data.ReadCellData;
import com.alibaba.excel.read.metadata.ReadSheet;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.exception.KDException;

/**
 * excel工具
 */
public class ExcelReaderUtil {

    /**
     * 获取excel所有sheet页数据
     */
    public static List<SheetData> readExcelFile(InputStream excelFileStream) {
        // One listener serves all sheets; its state is valid only between changeReadSheet and the
        // following sheetData call.
        DynamicExcelListener listener = new DynamicExcelListener();
        List<SheetData> allSheetData = new LinkedList<>();
        try (ExcelReader reader = EasyExcel.read(excelFileStream, listener).build()) {
            for (ReadSheet sheet : reader.excelExecutor().sheetList()) {
                // Must come before read: it records the sheet for sheetData and swaps in fresh
                // header and row collections, so rows from the previous sheet are not mixed in.
                listener.changeReadSheet(sheet);
                reader.read(sheet);
                // Taken after read returns, when every row of this sheet has passed through
                // invoke.
                allSheetData.add(listener.sheetData());
            }
        }
        return allSheetData;
    }
    /**
     * 读取excel sheet页
     */
    public static List<SheetInfo> readExcelSheets(InputStream excelFileStream) {
        // No listener is registered and no sheet is read; only the workbook's sheet list is turned
        // into name and number pairs.
        try (ExcelReader reader = EasyExcel.read(excelFileStream).build()) {
            return reader.excelExecutor().sheetList().stream()
                    .map(e -> new SheetInfo(e.getSheetName(), e.getSheetNo()))
                    .collect(Collectors.toList());
        }
    }

    /**
     * 动态解析excel，每个sheet页单独解析，headers可能不一样
     */
    private static class DynamicExcelListener extends AnalysisEventListener<Map<Integer, Object>> {

        private Map<Integer, String> headerMap = new LinkedHashMap<>();
        private List<List<ParseCellData>> dataList = new ArrayList<>();
        private ReadSheet sheet;

        @Override
        public void invoke(Map<Integer, Object> data, AnalysisContext context) {
            // Raw cell objects supply the cell type and number format used below, while data holds
            // the values themselves.
            final Map<Integer, Cell> cellMap = context.readRowHolder().getCellMap();
            List<ParseCellData> rowData = new ArrayList<>(headerMap.size());
            // Iterates the header columns, not the row, so each row yields exactly one cell per
            // kept header, and any column without header text is dropped.
            headerMap.forEach((idx, headerStr) -> {
                final ReadCellData<?> cell = (ReadCellData<?>)cellMap.get(idx);
                // An absent or null value becomes an empty TEXT cell, which keeps positions
                // aligned with the headers.
                if (!data.containsKey(idx)) {
                    rowData.add(new ParseCellData(ExcelCellDataType.TEXT, ""));
                    return;
                }
                Object v = data.get(idx);
                if (Objects.isNull(v)) {
                    rowData.add(new ParseCellData(ExcelCellDataType.TEXT, ""));
                    return;
                }
                final CellDataTypeEnum cellType = cell.getType();
                ExcelCellDataType dataType;
                Object value;
                switch (cellType) {
                    case NUMBER:
                        String fmt = cell.getDataFormatData().getFormat();
                        // A number whose format starts with yyyy is read as a date. For example,
                        // yyyy"年"m"月"d"日" becomes yyyy年M月d日, and yyyy/m/d h:mm becomes yyyy/M/d
                        // H:mm. The value's string form must fit that pattern, or LocalDate.parse
                        // throws.
                        if (fmt.startsWith("yyyy")) {
                            // poi date数字格式转java api：冒号后的m为分钟，其余m为月；h为24小时制
                            fmt = fmt.replaceAll("(?<!:m?)m", "M").replace("h", "H");
                            fmt = fmt.replace("\"", "");
                            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(fmt);
                            value = LocalDate.parse(v.toString(), formatter);
                            dataType = ExcelCellDataType.DATE;
                        } else {
                            dataType = ExcelCellDataType.NUMBER;
                            try {
                                // The cell's stored number is taken, not its displayed text, so
                                // 12.34% gives 0.1234 and no digits are lost; trailing zeros are
                                // stripped, so 1200 becomes 1.2E+2 and needs toPlainString for
                                // display. Any failure surfaces only as KDException.
                                value = cell.getNumberValue().stripTrailingZeros();
                            } catch (Exception e) {
                                throw new KDException("error number type");
                            }
                        }
                        break;
                    // Cells typed as dates keep their value from data unchanged.
                    case DATE:
                        dataType = ExcelCellDataType.DATE;
                        value = v;
                        break;
                    // Every other cell type, such as string or boolean, keeps its value from data
                    // and is tagged TEXT.
                    default:
                        dataType = ExcelCellDataType.TEXT;
                        value = v;
                        break;
                }
                rowData.add(new ParseCellData(dataType, value));
            });
            dataList.add(rowData);
        }

        @Override
        public void invokeHead(Map<Integer, ReadCellData<?>> headMap, AnalysisContext context) {
            super.invokeHead(headMap, context);
            // Replaces the header map rather than filling it. Columns whose header cell has no
            // string value are left out, so they are skipped in every data row.
            this.headerMap = headMap.entrySet().stream()
                    .filter(e -> Objects.nonNull(e.getValue().getStringValue()))
                    .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().getStringValue()));
        }

        @Override
        public void doAfterAllAnalysed(AnalysisContext context) {

        }

        public void changeReadSheet(ReadSheet sheet) {
            this.sheet = sheet;
            this.headerMap = new LinkedHashMap<>();
            this.dataList = new LinkedList<>();
        }

        public SheetData sheetData() {
            // Headers come from headerMap.values() in the same iteration order that invoke used,
            // so header i names cell i of each row.
            return new SheetData(new ArrayList<>(headerMap.values()), dataList, sheet.getSheetName(), sheet.getSheetNo());
        }
    }

    public static class SheetInfo {
        /**
         * sheet名称
         */
        private final String sheetName;
        /**
         * sheet序号
         */
        private final int sheetNo;

        public SheetInfo(String sheetName, int sheetNo) {
            this.sheetName = sheetName;
            this.sheetNo = sheetNo;
        }

        public int getSheetNo() {
            return sheetNo;
        }

        public String getSheetName() {
            return sheetName;
        }
    }

    /**
     * One cell: its tag, plus a value that is "" or the raw value for TEXT, a LocalDate or the raw
     * value for DATE, or a BigDecimal for NUMBER.
     */
    public static class ParseCellData {
        private final ExcelCellDataType dataType;
        private final Object dataVal;

        public ParseCellData(ExcelCellDataType dataType, Object dataVal) {
            this.dataType = dataType;
            this.dataVal = dataVal;
        }

        public ExcelCellDataType getDataType() {
            return dataType;
        }

        public Object getDataVal() {
            return dataVal;
        }
    }

    public static class SheetData {
        private final List<String> headers;
        private final List<List<ParseCellData>> dataList;
        private final String sheetName;
        private final int sheetNo;

        /**
         * The outer lists are copied into new LinkedLists, but the row lists inside are shared
         * with the caller.
         */
        public SheetData(List<String> headers, List<List<ParseCellData>> dataList, String sheetName, int sheetNo) {
            this.headers = new LinkedList<>(headers);
            this.dataList = new LinkedList<>(dataList);
            this.sheetName = sheetName;
            this.sheetNo = sheetNo;
        }

        public List<String> getHeaders() {
            return headers;
        }

        public List<List<ParseCellData>> getDataList() {
            return dataList;
        }

        public String getSheetName() {
            return sheetName;
        }

        public int getSheetNo() {
            return sheetNo;
        }
    }
}
