/*
 * Config entry kinds, each stored as a one-character numeric string value.
 */
package kd.laver.dfa.common.enums;

public enum SysConfigType {
    TEXT("1"), ENCRYPT("2"), SWITCH("3");
    private final String value;

    SysConfigType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
