/*
 * One named series of numbers for a chart, with its values in the same order as ChartData's
 * categories. T must be a Number type. The pie renderer draws only the first series.
 */
package kd.laver.dfa.common.generator.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 图表的一个数据系列：名称与每个分类上的值
 */
public class SeriesData<T extends Number> implements Serializable {

    private String title;
    private List<T> values;

    public SeriesData() {
    }

    public SeriesData(String title, List<T> values) {
        this.title = title;
        this.values = values;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<T> getValues() {
        return values;
    }

    public void setValues(List<T> values) {
        this.values = values;
    }
}
