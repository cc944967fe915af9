package com.solmeno.boot.util;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * 時間
 *
 */
public class DateUtils {

    /**
     * 現時刻を取得
     *
     * @param zone zone
     * @return 現時刻
     */
    public static Date now(ZoneId zone) {
        if (zone != null) {
            ZonedDateTime dateTime = ZonedDateTime.now(zone);

            // The zoned time keeps its offset, so the instant is the current one even in a
            // daylight-saving overlap.
            return Date.from(dateTime.toInstant());
        }

        return null;
    }

    /**
     *
     * データをLocalDateTimeに転換
     *
     * @param inputDate
     *            Date
     * @param zone
     *            Date->LocalDateTimeするためのZoneId
     * @return 指定時区間をLocalDateTimeに転換
     */
    public static LocalDateTime toLocalDateTime(Date inputDate, ZoneId zone) {
        if (inputDate != null && zone != null) {
            return LocalDateTime.ofInstant(inputDate.toInstant(), zone);
        }

        return null;
    }

    /**
     *
     * データをLocalDateTimeに転換
     *
     * @param inputDate
     *            Date
     * @param zone
     *            Date->LocalDateTimeするためのZoneId
     * @param format
     *            指定時区間のformat
     *
     * @return 指定時区間をLocalDateTimeに転換
     */
    public static LocalDateTime toLocalDateTime(String inputDate, ZoneId zone, String format) {
        // zone must be non-null but does not affect parsing; the text is read as a plain wall
        // time. Text that does not match the pattern throws DateTimeParseException.
        if (StringUtils.isNotEmpty(inputDate) && zone != null && StringUtils.isNotEmpty(format)) {
            return LocalDateTime.parse(inputDate,DateTimeFormatter.ofPattern(format));
        }

        return null;
    }

    /**
     *
     * データをStringに転換
     *
     * @param inputDate
     *            Date
     * @param zone
     *            Date->LocalDateTimeするためのZoneId
     * @param format
     *            指定時区間のformat
     *
     * @return 指定時区間をStringに転換
     */
    public static String toString(LocalDateTime inputDate, ZoneId zone, String format) {
        if (inputDate != null && zone != null && StringUtils.isNotEmpty(format)) {
            // The wall time is not shifted; zone only shows up if the pattern prints zone fields.
            return inputDate.atZone(zone)
                    .format(DateTimeFormatter.ofPattern(format));
        }

        return null;
    }

    /**
     *
     * データをStringに転換
     *
     * @param inputDate
     *            Date
     * @param zone
     *            Date->LocalDateTimeするためのZoneId
     * @param format
     *            指定時区間のformat
     *
     * @return 指定時区間をStringに転換
     */
    public static String toString(Date inputDate, ZoneId zone, String format) {

        // A null date or zone yields null through both steps.
        LocalDateTime localDateTime = toLocalDateTime(inputDate, zone);

        return toString(localDateTime, zone, format);
    }

    /**
     * データをDateに転換
     *
     * @param inputDate はLocalDateTime時区間
     * @param zone DateからLocalDateTimeするためのZoneId
     * @return 指定時区間をDateに転換
     */
    public static Date toDate(LocalDateTime inputDate, ZoneId zone) {
        if (inputDate != null && zone != null) {

            return Date.from(inputDate.atZone(zone).toInstant());
        }
        return null;

    }

    /**
     * データをDateに転換
     *
     * @param inputDate 時間の文字列
     * @param zone ZoneId
     * @param format 時間の文字列のformat
     * @return 指定時区間をDateに転換
     */
    public static Date toDate(String inputDate, ZoneId zone, String format) {

        // The parsed wall time is taken as local to zone, e.g. 09:00 read in a UTC+9 zone is 00:00
        // UTC. Any null or empty argument yields null.
        LocalDateTime localDateTime = toLocalDateTime(inputDate, zone, format);

        return toDate(localDateTime, zone);

    }
}
