/*
 * Provides static conversions between strings, numbers, booleans, dates, lists and byte streams.
 * Most numeric converters treat null or empty input as zero but let malformed text throw; toInt
 * instead swallows parse failures and returns 0. The Object overloads route through
 * toString(Object), which turns null into "", so they inherit the String version's empty handling.
 * Dates are parsed with one shared "yyyy-MM-dd HH:mm:ss" pattern.
 */
package kd.laver.dfa.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 类型转换相关的工具类
 */
public class ConvertUtils {
    public static final BigDecimal ZERO_BIGDECIMAL = new BigDecimal("0");
    public static final Long ZERO_LONG = 0L;
    public static final Integer ZERO_INTEGER = 0;
    public static final Double ZERO_DOUBLE = 0d;
    public static final Float ZERO_FLOAT = 0f;
    public static final Short ZERO_SHORT = 0;
    public static final Byte ZERO_BYTE = 0;

    /**
     * The shared template; toDate parses with a clone of it and never with this instance.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String toString(String o) {
        if (o == null) {
            return "";
        }
        return o;
    }

    public static String toString(Object o) {
        if (o == null) {
            return "";
        }
        return o.toString();
    }

    /**
     * A null or empty array gives null, unlike the List overloads. Null elements are appended as
     * "null", e.g. {"a", null} gives "a,null".
     */
    public static String toString(String[] o) {
        if (o == null || o.length <= 0) {
            return null;
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < o.length; i++) {
            s.append(o[i]);
            if (i < o.length - 1) {
                s.append(",");
            }
        }
        return s.toString();
    }

    /**
     * 将列表转成用逗号隔开的字符串，若列表为空，则返回空字符串 <br>
     * <br>
     *
     * @param o
     * @return
     */
    @SuppressWarnings("rawtypes")
    public static String toString(List o) {
        return toString(o, "");
    }

    /**
     * 将列表转成用逗号隔开的字符串，若列表为空，则返回传入的默认值 <br>
     * <br>
     *
     * @param o
     * @param defaultValue
     * @return
     */
    @SuppressWarnings("rawtypes")
    public static String toString(List o, String defaultValue) {
        // Null or empty list gives defaultValue. Otherwise elements are joined with commas using
        // their string form, e.g. [1, 2, 3] gives "1,2,3".
        if (o == null || o.size() <= 0) {
            return defaultValue;
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < o.size(); i++) {
            s.append(o.get(i));
            if (i < o.size() - 1) {
                s.append(",");
            }
        }
        return s.toString();
    }


    /**
     * 将object转成BigDecimal类，若为null，则返回0 <br>
     * <br>
     *
     * @param o
     * @return
     */
    public static BigDecimal toBigDecimal(Object o) {
        // Blank or whitespace-only text gives zero. Other text is passed to BigDecimal untrimmed,
        // so only text BigDecimal accepts exactly as written converts; anything else throws
        // NumberFormatException.
        if (o == null || o.toString().trim().equals("")) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(o.toString());
    }

    /**
     * 将string转成long，若为null，则返回0
     * 若string 为null或“”，则返回0
     * 类似“1,200”的表示也可以转换
     * <br>
     *
     * @param o
     * @return
     */
    public static long toLong(String o) {
        // Empty input, as StringUtils.isEmpty judges it, gives 0. Otherwise thousands separators
        // are stripped and the rest trimmed, e.g. " 1,200 " gives 1200. Non-numeric text throws
        // NumberFormatException.
        if (StringUtils.isEmpty(o)) {
            return 0L;
        } else {
            if (o.contains(",")) {
                o = o.replace(",", "");
            }
            return Long.parseLong(o.trim());
        }
    }

    /**
     * 将对象转成long。<br>
     * 先转为字符串，再按照toLong(String s)来转；对象为null时返回0.
     * <br>
     *
     * @param o
     * @return
     */
    public static long toLong(Object o) {
        return toLong(toString(o));
    }

    /**
     * 将String转换为int，<br>
     * 若类型非数字或为null，则返回0<br>
     * <br>
     *
     * @param o
     * @return
     */
    public static int toInt(String o) {
        // Null or "" gives 0. Otherwise Integer.parseInt is tried and any failure leaves 0, so
        // "12" gives 12 while "1,200", "3.5" and " 7" all give 0.
        if (o == null || o.equals("")) {
            return 0;
        } else {
            int num = 0;
            try {
                num = Integer.parseInt(o);
            } catch (Exception e) {
                e.getStackTrace();
            }
            return num;
        }
    }

    /**
     * 将Object转换为int，<br>
     * 若类型非数字或为null，则返回0<br>
     * 调用toInt(String o)<br>
     * <br>
     *
     * @param o
     * @return
     */
    public static int toInt(Object o) {
        return toInt(toString(o));
    }

    /**
     * 将String转换为boolean，<br>
     * 当o为true或1时，返回true，否则返回false<br>
     * <br>
     *
     * @param o
     * @return
     */
    public static boolean toBoolean(String o) {
        // True for "true" in any case or for "1". Everything else, including null, "yes" and "0",
        // gives false.
        return ((Boolean.parseBoolean(o)) || (o != null && o.equalsIgnoreCase("1")));
    }

    /**
     * 将Object转换为boolean，<br>
     * 当o为true或1时，返回true，否则返回false；o为null时返回true<br>
     * <br>
     *
     * @param o
     * @return
     */
    public static boolean toBoolean(Object o) {
        // Here null maps to true, not false.
        return toBoolean(o, true);
    }

    /**
     * 将Object转换为boolean，<br>
     * 当o为true或1时，返回true，否则返回false<br>
     * <br>
     *
     * @param o
     * @param defaultValue 当o==null时返回的值
     * @return
     */
    public static boolean toBoolean(Object o, boolean defaultValue) {
        if (o == null) {
            return defaultValue;
        }
        // Non-null values go through their string form, so Boolean.TRUE and Integer 1 both give
        // true.
        return toBoolean(toString(o));
    }


    /**
     * 转化成double类型，若为空字符串，则返回0 <br>
     * <br>
     *
     * @param s
     * @return
     */
    public static double toDouble(String s) {
        // Input must be non-null. Commas and "$"/"￥" signs are removed first, e.g. "$1,234.5"
        // gives 1234.5, and a string that is empty after removal (as StringUtils.isEmpty judges
        // it) becomes 0.
        if (s.contains(",") || s.contains("$") || s.contains("￥")) {
            s = s.replace(",", "").replace("$", "").replace("￥", "");
        }
        if (StringUtils.isEmpty(s)) {
            s = "0";
        }
        return Double.parseDouble(s);
    }

    /**
     * 转化成float类型，若为空，则返回0 <br>
     * <br>
     *
     * @param s
     * @return
     */
    public static float toFloat(String s) {
        if (StringUtils.isEmpty(s)) {
            s = "0";
        }
        return Float.parseFloat(s);
    }


    /**
     * String 转为java.util.Date，解析失败时返回null
     *
     * @param s
     * @return
     */
    public static Date toDate(String s) {
        // Empty input gives null. Text must match "yyyy-MM-dd HH:mm:ss", so a date-only string
        // raises ParseException and also gives null.
        if (StringUtils.isEmpty(s)) {
            return null;
        } else {
            try {
                // Only a ParseException maps to null. Each call parses with its own copy, since
                // SimpleDateFormat is not thread-safe.
                return ((SimpleDateFormat) sdf.clone()).parse(s);
            } catch (ParseException e) {
                return null;
            }
        }
    }

    /**
     * 将逗号隔开的字符串转成long类型列表
     *
     * @param s
     * @return
     */
    public static List<Long> toLongList(String s) {
        // Input must be non-null. Each piece goes through toLong, so it is trimmed, e.g. "1, 2"
        // gives [1, 2]; a non-numeric piece throws.
        String[] strIds = s.split(",");
        List<Long> longValues = new ArrayList<Long>(16);
        for (String strId : strIds) {
            longValues.add(ConvertUtils.toLong(strId));
        }
        return longValues;
    }

    /**
     * 将字符串数组转成long类型数组
     *
     * @param s
     * @return
     */
    public static Long[] toLongArray(String[] s) {
        // Null or empty input gives null rather than an empty array. Elements are parsed
        // untrimmed, so " 1" throws NumberFormatException.
        Long[] longValues = null;
        if (s != null && s.length > 0) {
            longValues = new Long[s.length];
            for (int i = 0; i < s.length; i++) {
                longValues[i] = Long.parseLong(s[i]);
            }
        }
        return longValues;
    }

    /**
     * 将对象数组转成long类型数组
     *
     * @param s
     * @return
     */
    public static Long[] toLongArray(Object[] s) {
        Long[] longValues = null;
        if (s != null && s.length > 0) {
            longValues = new Long[s.length];
            for (int i = 0; i < s.length; i++) {
                // Each element's toString() is parsed; a null element throws NullPointerException.
                longValues[i] = Long.parseLong(s[i].toString());
            }
        }
        return longValues;

    }


    /**
     * inputStream转byte[]
     *
     * @param inputStream
     * @return
     */
    public static byte[] inputStreamToByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int nRead;
        // Reads in 1024-byte chunks until read returns -1. The stream is left open, so closing it
        // stays with the caller.
        byte[] data = new byte[1024];
        while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, nRead);
        }
        buffer.flush();
        return buffer.toByteArray();
    }
}
