/*
 * A named table made of column names and rows of string cells, each row a list in column order.
 * Only the constructor sets the lists, which are stored as given. The constructor does not compare
 * row lengths with the column count.
 */
package kd.laver.dfa.common.generator.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 表格数据：表名、列名与数据行
 */
public class TableData implements Serializable {

    private String tableName;
    private List<String> columnNames;
    private List<List<String>> rows;

    public TableData() {
    }

    public TableData(String tableName, List<String> columnNames, List<List<String>> rows) {
        this.tableName = tableName;
        this.columnNames = columnNames;
        this.rows = rows;
    }

    public String getTableName() {
        return tableName;
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    public List<List<String>> getRows() {
        return rows;
    }
}
