/*
 * Inserts a line chart into a Word document, with one straight, dot-marked line per ChartData
 * series over a shared category axis. It follows the same steps as the bar renderer: a centered
 * paragraph, a 10 cm by 7 cm chart, axis titles, series, value-label flags, the legend, then plot.
 * The legend and the colour setting depend on the series count. With exactly one series, the
 * legend is deleted and varyColors is set to false.
 */
package kd.laver.dfa.common.generator.word;

import java.io.IOException;

import kd.laver.dfa.common.generator.ChartConstant;
import kd.laver.dfa.common.generator.entity.ChartData;
import kd.laver.dfa.common.generator.entity.SeriesData;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.xddf.usermodel.chart.AxisPosition;
import org.apache.poi.xddf.usermodel.chart.ChartTypes;
import org.apache.poi.xddf.usermodel.chart.LegendPosition;
import org.apache.poi.xddf.usermodel.chart.MarkerStyle;
import org.apache.poi.xddf.usermodel.chart.XDDFCategoryAxis;
import org.apache.poi.xddf.usermodel.chart.XDDFCategoryDataSource;
import org.apache.poi.xddf.usermodel.chart.XDDFChartLegend;
import org.apache.poi.xddf.usermodel.chart.XDDFDataSourcesFactory;
import org.apache.poi.xddf.usermodel.chart.XDDFLineChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFNumericalDataSource;
import org.apache.poi.xddf.usermodel.chart.XDDFValueAxis;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFChart;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTChart;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTDLbls;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTLineChart;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTLineSer;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTPlotArea;

public class WordLineChartRenderer {

    /**
     * Needs a non-empty series list, because series 0 is read for the label test.
     */
    public static void render(XWPFDocument doc, ChartData chartData) throws IOException, InvalidFormatException {
        // 基本的折线图
        XWPFParagraph p = doc.createParagraph();
        p.setAlignment(ParagraphAlignment.CENTER);
        XWPFRun run = p.createRun();
        // In EMUs, 3600000 by 2520000 gives 10 cm by 7 cm.
        XWPFChart chart = doc.createChart(run, 3600000, 2520000);

        chart.setTitleText(chartData.getTitle());
        chart.setTitleOverlay(false);
        XDDFCategoryAxis xAxis = chart.createCategoryAxis(AxisPosition.BOTTOM);
        xAxis.setTitle(chartData.getxAxisName());
        XDDFValueAxis yAxis = chart.createValueAxis(AxisPosition.LEFT);
        yAxis.setTitle(chartData.getyAxisName());
        XDDFLineChartData data = (XDDFLineChartData) chart.createData(ChartTypes.LINE, xAxis, yAxis);
        // One line needs no legend. With two or more lines, the series titles tell them apart. A
        // count of zero also gives true, but the get(0) call below throws first.
        boolean needLegend = chartData.getSeriesDataList().size() != 1;
        if (!needLegend) {
            // Keeps one colour for the single series instead of colouring each point on its own.
            data.setVaryColors(false);
        }
        String[] categoryArray = chartData.getCategories().toArray(new String[0]);
        // All series share this category source, so each value list should match its length.
        XDDFCategoryDataSource categoryDS = XDDFDataSourcesFactory.fromArray(categoryArray);
        // 判断要不要显示数值标签
        boolean showValue = chartData.getSeriesDataList().get(0).getValues().stream().mapToLong(e -> String.valueOf(e).length()).summaryStatistics().getSum() < ChartConstant.showValLength;
        // showValue was taken from series 0 only. Values 3, 45 and 120 give 1+2+3=6 characters,
        // and labels show on every line only when 6 is below ChartConstant.showValLength.
        for (SeriesData<? extends Number> seriesData : chartData.getSeriesDataList()) {
            XDDFNumericalDataSource<Number> valueDs = XDDFDataSourcesFactory.fromArray(seriesData.getValues().toArray(new Number[0]));
            XDDFLineChartData.Series series = (XDDFLineChartData.Series) data.addSeries(categoryDS, valueDs);
            series.setTitle(seriesData.getTitle(), null);
            // Segments between points are straight, and each point is drawn with a dot marker.
            series.setSmooth(false);
            series.setMarkerStyle(MarkerStyle.DOT);
        }
        // 显示标签
        CTChart ctChart = chart.getCTChart();
        CTPlotArea plotArea = ctChart.getPlotArea();
        // Index 0 is the line chart that createData added. Its series follow the order of
        // seriesDataList.
        CTLineChart lineChart = plotArea.getLineChartArray(0);
        for (CTLineSer lineSer : lineChart.getSerArray()) {
            // The label block allows only the value; the legend key, category name and series name
            // stay off.
            CTDLbls dLbls = lineSer.addNewDLbls();
            dLbls.addNewShowLegendKey().setVal(false);
            dLbls.addNewShowVal().setVal(showValue);
            dLbls.addNewShowCatName().setVal(false);
            dLbls.addNewShowSerName().setVal(false);
        }

        // 显示简单legend
        if (needLegend) {
            XDDFChartLegend legend = chart.getOrAddLegend();
            legend.setPosition(LegendPosition.BOTTOM);
            legend.setOverlay(false);
        } else {
            // Removes any legend so the single series title does not appear under the chart.
            chart.deleteLegend();
        }

        // Called last so that the series, markers and axes are written into the chart XML.
        chart.plot(data);
    }

}
