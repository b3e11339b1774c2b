/*
 * A titled query scheme that holds chart and table components as lists of JsonObject. It is a
 * plain bean: the setters keep the given lists themselves, so later changes to those lists show
 * through. Lists that are never set stay null.
 */
package kd.laver.dfa.common.chat.message;

import java.io.Serializable;
import java.util.List;

import kd.laver.dfa.common.entity.json.JsonObject;

/**
 * 查询方案：标题与查询组件（图表、表格）
 */
public class QueryScheme implements Serializable {

    private String title;
    private List<JsonObject> charts;
    private List<JsonObject> tables;

    public QueryScheme() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<JsonObject> getCharts() {
        return charts;
    }

    public void setCharts(List<JsonObject> charts) {
        this.charts = charts;
    }

    public List<JsonObject> getTables() {
        return tables;
    }

    public void setTables(List<JsonObject> tables) {
        this.tables = tables;
    }
}
