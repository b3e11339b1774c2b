/*
 * Describes one paragraph of a Word report as a ParagraphType tag plus a content object, with
 * nested holders for text, tables and charts. The content is typed Object, so the match between
 * tag and holder is kept by the code that builds the paragraph and the code that reads it back by
 * casting. Each holder's fields are final and set once in its constructor.
 */
package kd.laver.dfa.common.files.model;

import kd.laver.dfa.common.generator.entity.ChartData;
import kd.laver.dfa.common.generator.entity.TableData;

/**
 * Word报告的一个段落：类型与对应的内容（标题、正文用 TextContent，表格用 TableContent，图表用 ChartContent）
 */
public class WordParagraph {

    private final ParagraphType type;
    /**
     * Any object is accepted here. Nothing checks it against type, so a mismatched pair only shows
     * up when the content is cast.
     */
    private final Object content;

    public WordParagraph(ParagraphType type, Object content) {
        this.type = type;
        this.content = content;
    }

    public ParagraphType getType() {
        return type;
    }

    public Object getContent() {
        return content;
    }

    /**
     * 段落类型
     */
    public enum ParagraphType {
        TITLE, TEXT, TABLE, CHART
    }

    /**
     * 图表类型
     */
    public enum ChartType {
        BAR, PIE, LINE
    }

    /**
     * 文本内容：标题或正文
     */
    public static class TextContent {
        private final String text;
        /**
         * TITLE and TEXT share this holder. Only the tag and this size tell them apart, as in the
         * example's 16 for a title and 11 for body text.
         */
        private final int fontSize;

        public TextContent(String text, int fontSize) {
            this.text = text;
            this.fontSize = fontSize;
        }

        public String getText() {
            return text;
        }

        public int getFontSize() {
            return fontSize;
        }
    }

    /**
     * 表格内容
     */
    public static class TableContent {
        private final TableData tableData;

        public TableContent(TableData tableData) {
            this.tableData = tableData;
        }

        public TableData getTableData() {
            return tableData;
        }
    }

    /**
     * 图表内容
     */
    public static class ChartContent {
        private final ChartType chartType;
        /**
         * The chart type travels with the data, so the same ChartData can be drawn as a bar, pie
         * or line chart.
         */
        private final ChartData chartData;

        public ChartContent(ChartType chartType, ChartData chartData) {
            this.chartType = chartType;
            this.chartData = chartData;
        }

        public ChartType getChartType() {
            return chartType;
        }

        public ChartData getChartData() {
            return chartData;
        }
    }
}
