/*
 * Holds what a chart needs: a title, axis names, category labels and one or more numeric series.
 * Categories and each series' values line up by position, so categories Q1, Q2, Q3 with values
 * 120, 135, 150 put 150 on Q3.
 */
package kd.laver.dfa.common.generator.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 图表数据：标题、坐标轴名称、分类与数据系列
 */
public class ChartData implements Serializable {

    private String title;
    private String xAxisName;
    private String yAxisName;
    private List<String> categories;
    /**
     * The wildcard lets series of different number types, such as Integer and Double, sit in one
     * list.
     */
    private List<SeriesData<? extends Number>> seriesDataList;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getxAxisName() {
        return xAxisName;
    }

    public void setxAxisName(String xAxisName) {
        this.xAxisName = xAxisName;
    }

    public String getyAxisName() {
        return yAxisName;
    }

    public void setyAxisName(String yAxisName) {
        this.yAxisName = yAxisName;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public List<SeriesData<? extends Number>> getSeriesDataList() {
        return seriesDataList;
    }

    public void setSeriesDataList(List<SeriesData<? extends Number>> seriesDataList) {
        this.seriesDataList = seriesDataList;
    }
}
