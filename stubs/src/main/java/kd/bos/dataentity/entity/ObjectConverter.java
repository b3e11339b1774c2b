/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts between the boxed types, String, BigDecimal and Date. null gives null; in safe mode a
 * value that cannot be converted gives null instead of an exception.
 */
public class ObjectConverter {
    public static Object convert(Object value, Class<?> type, boolean safeMode) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        try {
            return convert(value, type);
        } catch (RuntimeException e) {
            if (safeMode) {
                return null;
            }
            throw e;
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (type == String.class) {
            return value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value) : value.toString();
        }
        if (type == Boolean.class || type == boolean.class) {
            String text = value.toString().trim();
            return "1".equals(text) || "true".equalsIgnoreCase(text);
        }
        if (type == Date.class) {
            if (value instanceof Number) {
                return new Date(((Number) value).longValue());
            }
            try {
                String text = value.toString().trim();
                return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
            } catch (ParseException e) {
                throw new IllegalArgumentException("not a date: " + value, e);
            }
        }
        BigDecimal number;
        if (value instanceof Boolean) {
            number = (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        } else if (value instanceof Date) {
            number = BigDecimal.valueOf(((Date) value).getTime());
        } else {
            number = new BigDecimal(value.toString().trim());
        }
        if (type == BigDecimal.class) {
            return number;
        }
        if (type == Long.class || type == long.class) {
            return number.longValue();
        }
        if (type == Integer.class || type == int.class) {
            return number.intValue();
        }
        if (type == Short.class || type == short.class) {
            return number.shortValue();
        }
        if (type == Double.class || type == double.class) {
            return number.doubleValue();
        }
        if (type == Float.class || type == float.class) {
            return number.floatValue();
        }
        throw new IllegalArgumentException("cannot convert " + value.getClass().getName() + " to " + type.getName());
    }
}
