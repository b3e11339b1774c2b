/*
 * Static string helpers: blankness through commons-lang3, where whitespace-only strings count as
 * blank; emptiness, where only null or zero length count; a blank-to-default fallback; and a
 * numeric check built on DIGIT_PATTERN.
 */
package kd.laver.dfa.common.utils;

import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 带可选正负号的十进制数，可带指数（Double 的文本形式），例如 -12、3.5、+0.25、1.0E-4
     */
    private static final Pattern DIGIT_PATTERN = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?");

    private StringUtils() {
        throw new IllegalStateException("Utility class");
    }

    public static boolean isBlank(String str) {
        return org.apache.commons.lang3.StringUtils.isBlank(str);
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static String getEmpty() {
        return "";
    }

    /**
     * 值为空白时返回默认值
     */
    public static String getStringValue(String value, String defaultValue) {
        return isBlank(value) ? defaultValue : value;
    }

    /**
     * 是否为有效数字（null 不是）
     */
    public static boolean isValidDigit(String str) {
        // Trimming first lets " 12 " pass; the pattern also accepts "5." and ".5" but rejects
        // "1,000" and "NaN".
        return str != null && DIGIT_PATTERN.matcher(str.trim()).matches();
    }
}
