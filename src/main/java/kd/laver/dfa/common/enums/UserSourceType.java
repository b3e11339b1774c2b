/*
 * Lists client sources by lowercase string value, with reverse lookup by value.
 */
package kd.laver.dfa.common.enums;

public enum UserSourceType {
    MINIAPP("miniapp"),
    H5("h5"),
    WEB("web"),
    APP("app"),
    DEFAULT("default");
    private final String value;

    UserSourceType(String value) {
        this.value = value;
    }
    public String getValue() {
        return value;
    }

    /**
     * Case-sensitive scan; "Web", null or any unlisted value returns null, not DEFAULT.
     */
    public static UserSourceType getByValue(String value){
        for (UserSourceType type : UserSourceType.values()) {
            if (type.getValue().equals(value)) {
                return type;
            }
        }
        return null;
    }

}
