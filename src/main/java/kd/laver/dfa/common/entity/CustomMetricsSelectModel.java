/*
 * Extends CustomMetricsModel with a selected flag and a string value, for selectable metric
 * entries. An entry is built either field by field or from an existing model plus a chosen code.
 */
package kd.laver.dfa.common.entity;

import kd.laver.dfa.common.utils.StringUtils;

@SuppressWarnings("java:S116")
public class CustomMetricsSelectModel extends CustomMetricsModel {

    private boolean select;
    private String value;

    public CustomMetricsSelectModel() {
    }

    /**
     * unit and value are left unset here.
     */
    public CustomMetricsSelectModel(String code, String name, boolean select) {
        this.code = code;
        this.name = name;
        this.select = select;
    }

    /**
     * The full form also fills unit and value, and keeps value as text.
     */
    public CustomMetricsSelectModel(String code, String name, String unit,boolean select,String value) {
        this.code = code;
        this.name = name;
        this.unit = unit;
        this.select = select;
        this.value=value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Copies only code and name from baseInfo, so its unit is not carried over. select is true
     * only when selectCode is non-empty and equals baseInfo's code.
     */
    public CustomMetricsSelectModel(CustomMetricsModel baseInfo, String selectCode) {
        this(baseInfo.getCode(), baseInfo.getName(),
                StringUtils.isNotEmpty(selectCode) && selectCode.equals(baseInfo.getCode())
        );
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
