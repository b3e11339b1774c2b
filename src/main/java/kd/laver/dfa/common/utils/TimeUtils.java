/*
 * Builds and formats java.util.Date values from java.time types. Every "current" method ends up in
 * a Clock-based overload, and each Date is built from an Instant at the clock's or given zone.
 * String parsing picks LocalDate or LocalDateTime by pattern: the two date-only patterns give
 * midnight at the start of the day in the zone.
 */
package kd.laver.dfa.common.utils;

import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * 日期时间工具类
 */
public final class TimeUtils {
    public static final String DEFAULT_SDF = "yyyy-MM-dd HH:mm:ss";
    public static final String SIMPLE_SDF = "yyyy-MM-dd";
    public static final String LONG_SIMPLE_SDF = "yyyyMMddHHmmss";
    public static final String SHORT_SIMPLE_SDF = "yyyyMMdd";
    public static final String TIME_ZONE_GMT_8 = "GMT+8";
    public static final ZoneId GMT_8 = ZoneId.of(TIME_ZONE_GMT_8);

    private TimeUtils() {
    }

    public static Date toDate(LocalDate localDate, Clock clock) {
        // A LocalDate has no time, so it is converted as midnight at the start of that day in the
        // clock's zone.
        return Date.from(localDate.atStartOfDay(clock.getZone()).toInstant());
    }

    public static Date toDate(LocalDateTime localDateTime, Clock clock) {
        return Date.from(localDateTime.atZone(clock.getZone()).toInstant());
    }

    //<editor-fold desc="localDate">
    public static LocalDate currentLocalDate() {
        return currentLocalDate(Clock.systemDefaultZone());
    }

    public static LocalDate currentLocalDate(ZoneId zoneId) {
        return currentLocalDate(Clock.system(zoneId));
    }

    public static LocalDate currentLocalDate(Clock clock) {
        return LocalDate.now(clock);
    }
    //</editor-fold>


    //<editor-fold desc="localDateTime">
    public static LocalDateTime currentLocalDateTime() {
        return currentLocalDateTime(Clock.systemDefaultZone());
    }

    public static LocalDateTime currentLocalDateTime(ZoneId zoneId) {

        return currentLocalDateTime(Clock.system(zoneId));
    }

    public static LocalDateTime currentLocalDateTime(Clock clock) {
        return LocalDateTime.now(clock);
    }
    //</editor-fold>

    //<editor-fold desc="date">

    /**
     * 获取指定时区中指定clock的yyyy-MM-dd格式Date
     */
    public static Date currentDate(Clock clock) {
        LocalDate localDate = LocalDate.now(clock);
        // The date is taken in the clock's zone and the time is truncated to that zone's midnight.
        return Date.from(localDate.atStartOfDay(clock.getZone()).toInstant());
    }

    public static Date currentDateTime(Clock clock) {
        LocalDateTime localDateTime = LocalDateTime.now(clock);
        return Date.from(localDateTime.atZone(clock.getZone()).toInstant());
    }

    public static Date currentDate() {
        return currentDate(ZoneId.systemDefault());
    }

    public static Date currentDateTime() {
        return currentDateTime(ZoneId.systemDefault());
    }

    public static Date currentDate(ZoneId zoneId) {
        return currentDate(Clock.system(zoneId));
    }

    public static Date currentDateTime(ZoneId zoneId) {
        return currentDateTime(Clock.system(zoneId));
    }
    //</editor-fold>

    public static String currentStrDate() {
        return currentString(SIMPLE_SDF);
    }

    public static String currentStrDateTime() {
        return currentString(DEFAULT_SDF);
    }

    public static String currentString(String pattern) {
        // Formats the current instant in the JVM default zone.
        return convert(currentDateTime(), pattern);
    }

    public static String convert2StrDateTime(Date date) {
        return convert(date, DEFAULT_SDF);
    }

    public static Date convert2DateTime(String time) {
        return convert(time, DEFAULT_SDF, Clock.systemDefaultZone().getZone());
    }

    public static Date convert2Date(String time) {
        return convert(time, SIMPLE_SDF, Clock.systemDefaultZone().getZone());
    }

    public static String convert(Date date) {
        return convert(date, SIMPLE_SDF);
    }

    public static String convert(Date date, String pattern) {
        // The date is rendered in the JVM default zone's id, so the same Date can print
        // differently on hosts with different default zones.
        return convert(date, pattern, ZoneId.systemDefault().getId());
    }

    public static Date convert(String time, String pattern, ZoneId zoneId) {
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(pattern);
        // These two patterns hold no time fields, so they must be parsed as LocalDate; parsing
        // them as LocalDateTime would throw.
        if (SIMPLE_SDF.equals(pattern) || SHORT_SIMPLE_SDF.equals(pattern)) {
            Instant instant = LocalDate.parse(time, dateTimeFormatter).atStartOfDay(zoneId).toInstant();
            return Date.from(instant);
        }
        if (DEFAULT_SDF.equals(pattern) || LONG_SIMPLE_SDF.equals(pattern)) {
            Instant instant = LocalDateTime.parse(time, dateTimeFormatter).atZone(zoneId).toInstant();
            return Date.from(instant);
        }
        // Any pattern other than the four constants returns the current time without parsing the
        // input.
        return new Date();
    }

    public static String convert(Date date, String pattern, String zone) {
        // A Date has no zone of its own, so the formatter needs one to resolve date and time
        // fields from the instant.
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(pattern).withZone(ZoneId.of(zone));
        return dateTimeFormatter.format(date.toInstant());
    }

    public static Date convert(Object time) {
        if (time == null) {
            return null;
        }
        if (time instanceof Date) {
            return (Date) time;
        }

        if (time instanceof String) {
            String timeStr = (String) time;
            // The layout is chosen by string length: 10 for "yyyy-MM-dd", 19 for the full
            // date-time, 8 for "yyyyMMdd" and 14 for "yyyyMMddHHmmss". Other lengths and non-Date,
            // non-String objects give null. Input of a matching length in another layout throws
            // from the parser.
            if (SIMPLE_SDF.length() == timeStr.length()) {
                return convert2Date(timeStr);
            } else if (DEFAULT_SDF.length() == timeStr.length()) {
                return convert2DateTime(timeStr);
            } else if (SHORT_SIMPLE_SDF.length() == timeStr.length()) {
                return convert(timeStr, SHORT_SIMPLE_SDF, Clock.systemDefaultZone().getZone());
            } else if (LONG_SIMPLE_SDF.length() == timeStr.length()) {
                return convert(timeStr, LONG_SIMPLE_SDF, Clock.systemDefaultZone().getZone());
            }
        }

        return null;
    }

}
