/*
 * A custom metric's code, name and unit. Only a no-argument constructor and getters exist, so the
 * fields stay null unless subclasses or same-package code assign them.
 */
package kd.laver.dfa.common.entity;

import java.io.Serializable;

/**
 * 自定义指标：编码、名称、单位
 */
public class CustomMetricsModel implements Serializable {

    protected String code;
    protected String name;
    protected String unit;

    public CustomMetricsModel() {
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }
}
