/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * A field: its name, display name and value type (kind text, int, long, decimal, boolean, date,
 * org or mainorg; org fields hold the org id).
 */
public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final LocaleString displayName;
    private final Class<?> valueType;

    public DynamicProperty(String name, String displayName, String kind) {
        this(name, displayName, valueType(kind));
    }

    public DynamicProperty(String name, String displayName, Class<?> valueType) {
        this.name = name;
        this.displayName = displayName == null ? null : new LocaleString(displayName);
        this.valueType = valueType;
    }

    private static Class<?> valueType(String kind) {
        switch (kind == null ? "text" : kind) {
            case "int":
                return Integer.class;
            case "long":
            case "org":
            case "mainorg":
                return Long.class;
            case "decimal":
                return BigDecimal.class;
            case "boolean":
                return Boolean.class;
            case "date":
                return Date.class;
            case "entry":
            case "text":
                return String.class;
            default:
                throw new IllegalArgumentException("unknown field kind: " + kind);
        }
    }

    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public Class<?> getValueType() {
        return valueType;
    }
}
