/*
 * Tags each parsed cell as number, text or date for ExcelReaderUtil.
 */
package kd.laver.dfa.common.files;

/**
 * 单元格数据类型
 */
public enum ExcelCellDataType {
    NUMBER, TEXT, DATE;
}
