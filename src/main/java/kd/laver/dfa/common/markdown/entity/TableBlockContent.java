/*
 * Table block whose header list and row list start empty and are returned live by the getters, so
 * callers fill the table by adding to them; row lengths are never checked against the headers.
 */
package kd.laver.dfa.common.markdown.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 表格元素，表头和数据行由调用方逐个添加
 */
public class TableBlockContent implements BlockContent, Serializable {

    private final List<String> headers = new ArrayList<>();
    private final List<List<String>> rows = new ArrayList<>();

    public List<String> getHeaders() {
        return headers;
    }

    public List<List<String>> getRows() {
        return rows;
    }
}
