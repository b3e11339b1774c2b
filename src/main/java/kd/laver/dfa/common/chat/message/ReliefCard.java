/*
 * Holds a list of chart JsonObjects and one table JsonObject, where QueryScheme keeps a list of
 * tables. The fields are set only through the setters and stay null until then.
 */
package kd.laver.dfa.common.chat.message;

import java.io.Serializable;
import java.util.List;

import kd.laver.dfa.common.entity.json.JsonObject;

/**
 * AI解读缺省结果：缺省的图表列表、表格
 */
public class ReliefCard implements Serializable {

    private List<JsonObject> charts;
    private JsonObject table;

    public ReliefCard() {
    }

    public List<JsonObject> getCharts() {
        return charts;
    }

    public void setCharts(List<JsonObject> charts) {
        this.charts = charts;
    }

    public JsonObject getTable() {
        return table;
    }

    public void setTable(JsonObject table) {
        this.table = table;
    }
}
