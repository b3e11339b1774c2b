/*
 * Holds chart constants; its one field, 48, is implicitly public, static and final.
 */
package kd.laver.dfa.common.generator;

/**
 * 图表常量
 */
public interface ChartConstant {
    int showValLength = 48;
}
