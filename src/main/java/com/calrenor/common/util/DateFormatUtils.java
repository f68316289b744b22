package com.calrenor.common.util;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts between the stored forms of date and time values (yyyy-MM-dd, yyyy-MM-dd HH:mm:ss,
 * HH:mm:ss) and a field's display format. Field formats are written spreadsheet style, with
 * lowercase m for the month in the date part ("dd/mm/yyyy", "d-mmm-yy") and "AM/PM" for a
 * 12-hour clock in the time part. A value that does not parse is returned unchanged.
 */
public class DateFormatUtils {

    public static String formatDate(String value, String format, String storedPattern) {
        return convert(value, storedPattern, format.replace('m', 'M'));
    }

    public static String formatDateTime(String value, String format, String storedPattern) {
        return convert(value, storedPattern, getDateTimePattern(format));
    }

    public static String formatTime(String value, String storedPattern, String format) {
        return convert(value, storedPattern, getTimePattern(format));
    }

    /**
     * Server date-time (ISO, "2024-05-01T13:30:00") as the security-access screen shows and sends
     * it: "2024-05-01 13:30:00".
     */
    public static String formatDateTime(String value) {
        return convert(value, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Reads the security-access screen's "yyyy-MM-dd HH:mm:ss" text; null when empty or invalid.
     */
    public static Date parseDateTime(String value) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Today's date in the given date format, e.g. "dd/mm/yy" gives "31/12/24".
     */
    public static String formatSample(String format) {
        return new SimpleDateFormat(format.replace('m', 'M'), Locale.ENGLISH).format(new Date());
    }

    /**
     * SimpleDateFormat pattern for a date-time field format: the date part up to the first space,
     * the time part after it.
     */
    public static String getDateTimePattern(String format) {
        int space = format.indexOf(' ');
        if (space < 0) {
            return format.replace('m', 'M');
        }
        return format.substring(0, space).replace('m', 'M') + " " + getTimePattern(format.substring(space + 1));
    }

    /**
     * Time zone name in the screen's language with its id, e.g. "Central European Standard Time
     * (Europe/Berlin)".
     */
    public static String formatTimezone(String timezoneId, Activity activity) {
        TimeZone timeZone = timezoneId == null || timezoneId.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(timezoneId);
        return timeZone.getDisplayName(activity.getResources().getConfiguration().locale) + " (" + timeZone.getID() + ")";
    }

    private static String getTimePattern(String format) {
        if (format.contains("AM/PM")) {
            return format.replace("AM/PM", "a").replace('H', 'h');
        }
        return format.replace('h', 'H');
    }

    private static String convert(String value, String fromPattern, String toPattern) {
        try {
            Date date = new SimpleDateFormat(fromPattern, Locale.ENGLISH).parse(value);
            return new SimpleDateFormat(toPattern, Locale.ENGLISH).format(date);
        } catch (Exception e) {
            return value;
        }
    }
}
