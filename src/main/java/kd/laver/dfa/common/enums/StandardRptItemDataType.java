/*
 * Describes four standard report-item data kinds and maps between five parallel codes for each:
 * description, flag code, enterprise code, map string and value. Each static from* method scans
 * the constants in declaration order and returns the first exact match, or null.
 */
package kd.laver.dfa.common.enums;

/**
 * 数据处理方式
 * 标准口径数据获取
 */
public enum StandardRptItemDataType {

    /**
     * Within each field, every constant's string is distinct, so each lookup finds at most one
     * match. For example, flag code "002", enterprise code "2", map string "ENDING_BALANCE" and
     * value "qms" all resolve to END_OF_PERIOD.
     */
    END_OF_PERIOD("期末数(万元)", "002", "2",
        "ENDING_BALANCE", "qms"),
    BEGINNING_OF_PERIOD("年初数(万元)", "001", "1",
        "BEGINNING_YEAR", "ncs"),
    THIS_PERIOD_OCCURRENCE("本期发生数(万元)", "003", "3",
        "CURRENT_PERIOD", "cur_fss"),
    THIS_YEAR_ACCUMULATION("本年累计数(万元)", "004", "4",
        "YEAR_TO_DATE", "cur_year_ljs");

    private final String description;

    public String getDescription() {
        return description;
    }

    public String getFlagCode() {
        return flagCode;
    }

    public String getEnterpriseCode() {
        return enterpriseCode;
    }

    private final String flagCode;
    private final String enterpriseCode;
    private final String mapString;

    public String getValue() {
        return value;
    }

    public String getMapString() {
        return mapString;
    }

    private final String value;

    StandardRptItemDataType(String description, String flagCode, String enterpriseCode, String mapString, String value) {
        this.description = description;
        this.flagCode = flagCode;
        this.enterpriseCode = enterpriseCode;
        this.mapString = mapString;
        this.value = value;
    }


    /**
     * 根据描述获取对应对象的便捷方法
     */
    public static StandardRptItemDataType fromDescription(String description) {
        // Matching uses equals and is case-sensitive, and it includes the unit suffix in the
        // description, so "期末数" alone returns null.
        for (StandardRptItemDataType itemDataType : StandardRptItemDataType.values()) {
            if (itemDataType.getDescription().equals(description)) {
                return itemDataType;
            }
        }
        return null;
    }
    /**
     * 根据标识编码获取对应对象的便捷方法
     */
    public static StandardRptItemDataType fromFlagCode(String flagCode) {
        // A null argument never matches, because equals(null) is false, so null comes back rather
        // than an exception.
        for (StandardRptItemDataType itemDataType : StandardRptItemDataType.values()) {
            if (itemDataType.getFlagCode().equals(flagCode)) {
                return itemDataType;
            }
        }
        return null;
    }
    /**
     * 根据企业编码获取对应对象的便捷方法
     */
    public static StandardRptItemDataType fromEnterpriseCode(String enterpriseCode) {
        // Enterprise codes are "1" to "4", the flag codes without their "00" prefix; passing "002"
        // here returns null.
        for (StandardRptItemDataType itemDataType : StandardRptItemDataType.values()) {
            if (itemDataType.getEnterpriseCode().equals(enterpriseCode)) {
                return itemDataType;
            }
        }
        return null;
    }
    /**
     * 根据映射字符串获取对应对象的便捷方法
     */
    public static StandardRptItemDataType fromMapString(String mapString) {
        for (StandardRptItemDataType itemDataType : StandardRptItemDataType.values()) {
            if (itemDataType.getMapString().equals(mapString)) {
                return itemDataType;
            }
        }
        return null;
    }
    /**
     * 根据取值获取对应对象的便捷方法
     */
    public static StandardRptItemDataType fromValue(String value) {
        for (StandardRptItemDataType itemDataType : StandardRptItemDataType.values()) {
            if (itemDataType.getValue().equals(value)) {
                return itemDataType;
            }
        }
        return null;
    }
}
