/*
 * Builds a Word pie chart from ChartData. A centred paragraph holds the chart, and the categories
 * and the first series feed one pie data set. The raw chart XML then gets percent-only labels,
 * after which the legend is placed and the data is plotted.
 */
package kd.laver.dfa.common.generator.word;

import java.io.IOException;

import kd.laver.dfa.common.generator.entity.ChartData;
import kd.laver.dfa.common.generator.entity.SeriesData;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.xddf.usermodel.chart.ChartTypes;
import org.apache.poi.xddf.usermodel.chart.LegendPosition;
import org.apache.poi.xddf.usermodel.chart.XDDFCategoryDataSource;
import org.apache.poi.xddf.usermodel.chart.XDDFChartLegend;
import org.apache.poi.xddf.usermodel.chart.XDDFDataSourcesFactory;
import org.apache.poi.xddf.usermodel.chart.XDDFNumericalDataSource;
import org.apache.poi.xddf.usermodel.chart.XDDFPieChartData;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFChart;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTDLbls;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTPieSer;

/**
 * Renders a pie chart at the end of the document. A pie has one ring, so only the first
 * SeriesData is drawn, one slice per category, each in its own colour.
 */
public class WordPieChartRenderer {

    /**
     * Needs non-null categories and a non-empty series list. An empty list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    public static void render(XWPFDocument doc, ChartData chartData) throws IOException, InvalidFormatException {
        // 基本的饼图
        XWPFParagraph p = doc.createParagraph();
        p.setAlignment(ParagraphAlignment.CENTER);
        XWPFRun run = p.createRun();
        // 与柱状图、折线图同样大小：10 cm × 7 cm
        XWPFChart chart = doc.createChart(run, 3600000, 2520000);
        chart.setTitleText(chartData.getTitle());
        chart.setTitleOverlay(false);

        // A pie has no axes, so both axis arguments are null, and ChartTypes.PIE makes the cast
        // hold.
        XDDFPieChartData data = (XDDFPieChartData) chart.createData(ChartTypes.PIE, null, null);
        data.setVaryColors(true);
        XDDFCategoryDataSource categoryDS = XDDFDataSourcesFactory.fromArray(chartData.getCategories().toArray(new String[0]));
        SeriesData<? extends Number> seriesData = chartData.getSeriesDataList().get(0);
        // Values of any Number subtype fit the Number array, for example the Integers 120, 135 and
        // 150 from the example.
        XDDFNumericalDataSource<Number> valueDs = XDDFDataSourcesFactory.fromArray(seriesData.getValues().toArray(new Number[0]));
        XDDFPieChartData.Series series = (XDDFPieChartData.Series) data.addSeries(categoryDS, valueDs);
        series.setTitle(seriesData.getTitle(), null);

        // 显示百分比标签
        for (CTPieSer pieSer : chart.getCTChart().getPlotArea().getPieChartArray(0).getSerArray()) {
            CTDLbls dLbls = pieSer.addNewDLbls();
            dLbls.addNewShowLegendKey().setVal(false);
            dLbls.addNewShowVal().setVal(false);
            dLbls.addNewShowCatName().setVal(false);
            dLbls.addNewShowSerName().setVal(false);
            // With only percent shown, the values 120, 135 and 150 total 405, so the last slice is
            // labelled 150 / 405, about 37%.
            dLbls.addNewShowPercent().setVal(true);
        }

        // 显示简单legend：每个分类一项
        XDDFChartLegend legend = chart.getOrAddLegend();
        legend.setPosition(LegendPosition.BOTTOM);
        legend.setOverlay(false);
        chart.plot(data);
    }
}
