/*
 * Inserts a column chart into a Word document from a ChartData that holds category labels and one
 * or more numeric series. The chart sits in its own centered paragraph and gets a category axis
 * and a value axis. It has one bar series per SeriesData and a legend at the bottom. Value labels
 * are turned on or off for every series at once, by a length test on the first series. All axis,
 * series and label settings are made before plot(data), which is called last.
 */
package kd.laver.dfa.common.generator.word;

import java.io.IOException;
import java.util.List;

import kd.laver.dfa.common.generator.ChartConstant;
import kd.laver.dfa.common.generator.entity.ChartData;
import kd.laver.dfa.common.generator.entity.SeriesData;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.xddf.usermodel.chart.AxisCrossBetween;
import org.apache.poi.xddf.usermodel.chart.AxisCrosses;
import org.apache.poi.xddf.usermodel.chart.AxisPosition;
import org.apache.poi.xddf.usermodel.chart.BarDirection;
import org.apache.poi.xddf.usermodel.chart.BarGrouping;
import org.apache.poi.xddf.usermodel.chart.ChartTypes;
import org.apache.poi.xddf.usermodel.chart.LegendPosition;
import org.apache.poi.xddf.usermodel.chart.XDDFBarChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFCategoryAxis;
import org.apache.poi.xddf.usermodel.chart.XDDFCategoryDataSource;
import org.apache.poi.xddf.usermodel.chart.XDDFChartLegend;
import org.apache.poi.xddf.usermodel.chart.XDDFDataSourcesFactory;
import org.apache.poi.xddf.usermodel.chart.XDDFNumericalDataSource;
import org.apache.poi.xddf.usermodel.chart.XDDFValueAxis;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFChart;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTBarChart;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTBarSer;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTChart;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTDLbls;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTPlotArea;

public class WordBarChartRenderer {

    /**
     * Needs at least one series, because the label test reads series 0. Each series should hold
     * one value per category so that bars line up with their labels.
     */
    public static void render(XWPFDocument doc, ChartData chartData) throws IOException, InvalidFormatException {
        // 基本的柱状图
        XWPFParagraph p = doc.createParagraph();
        p.setAlignment(ParagraphAlignment.CENTER);
        XWPFRun run = p.createRun();
        // Sizes are in EMUs, at 360000 per cm, so the chart is 10 cm wide and 7 cm high.
        XWPFChart chart = doc.createChart(run, 3600000, 2520000);

        chart.setTitleText(chartData.getTitle());
        chart.setTitleOverlay(false);

        XDDFCategoryAxis bottomAxis = chart.createCategoryAxis(AxisPosition.BOTTOM);
        bottomAxis.setTitle(chartData.getxAxisName());
        XDDFValueAxis leftAxis = chart.createValueAxis(AxisPosition.LEFT);
        leftAxis.setTitle(chartData.getyAxisName());
        // The value axis crosses the category axis at zero, and BETWEEN centers each bar between
        // tick marks instead of on them.
        leftAxis.setCrosses(AxisCrosses.AUTO_ZERO);
        leftAxis.setCrossBetween(AxisCrossBetween.BETWEEN);

        XDDFBarChartData data = (XDDFBarChartData) chart.createData(ChartTypes.BAR, bottomAxis, leftAxis);
        data.setBarDirection(BarDirection.COL);
        // Gap width is a percentage of one bar's width, so the gap between category groups is five
        // bars wide.
        data.setGapWidth(500);

        List<SeriesData<? extends Number>> seriesDataList = chartData.getSeriesDataList();
        // All series share this one category source.
        XDDFCategoryDataSource categoryData = XDDFDataSourcesFactory.fromArray(chartData.getCategories().toArray(new String[0]));
        // 判断要不要显示数值标签
        boolean showValue = seriesDataList.get(0).getValues().stream().mapToLong(e -> String.valueOf(e).length()).summaryStatistics().getSum() < ChartConstant.showValLength;
        for (int i = 0; i < seriesDataList.size(); i++) {
            SeriesData<? extends Number> seriesData = seriesDataList.get(i);
            XDDFNumericalDataSource<Number> values = XDDFDataSourcesFactory.fromArray(seriesData.getValues().toArray(new Number[0]));
            // addSeries appends to the bar chart element, so the CT series exist when labels are
            // added below, in the same order as seriesDataList.
            XDDFBarChartData.Series series = (XDDFBarChartData.Series) data.addSeries(categoryData, values);

            // set the title on the series
            series.setTitle(seriesData.getTitle(), null);
        }

        // varyColors false gives one colour per series instead of one per bar. STANDARD grouping
        // draws the series side by side, not stacked.
        data.setVaryColors(false);
        data.setBarDirection(BarDirection.COL);
        data.setBarGrouping(BarGrouping.STANDARD);
        // 显示标签
        CTChart ctChart = chart.getCTChart();
        CTPlotArea plotArea = ctChart.getPlotArea();
        // Index 0 is the bar chart that createData added above; nothing else adds one to this plot
        // area.
        CTBarChart barChart = plotArea.getBarChartArray(0);
        for (CTBarSer barSer : barChart.getSerArray()) {
            // Each series gets a new label block. At most the value is shown; the legend key,
            // category name and series name stay off.
            CTDLbls dLbls = barSer.addNewDLbls();
            dLbls.addNewShowLegendKey().setVal(false);
            // showValue comes from series 0 alone. For values 12.5, 100 and 7 the printed lengths
            // are 4+3+1=8, and labels appear only if 8 is below ChartConstant.showValLength. The
            // same flag applies to every series.
            dLbls.addNewShowVal().setVal(showValue);
            dLbls.addNewShowCatName().setVal(false);
            dLbls.addNewShowSerName().setVal(false);
        }

        // 显示简单legend
        XDDFChartLegend legend = chart.getOrAddLegend();
        // The legend lists the series titles below the plot and does not overlap it.
        legend.setPosition(LegendPosition.BOTTOM);
        legend.setOverlay(false);

        // Called last so that the series data and axis settings are written into the chart part.
        chart.plot(data);
    }
}
