package com.epson.homecraftlabel.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time strings for the print log, in the device's time zone. Locale.US keeps the digits
 * ASCII and the calendar Gregorian whatever the app language, since the values are sent to the
 * print-data server as plain form fields.
 */
public class DateTimeUtils {

    private static final String DATE_FORMAT = "yyyy/MM/dd";
    private static final String TIME_FORMAT = "HH:mm:ss";

    private DateTimeUtils() {
    }

    /**
     * 日付文字列を取得する (例: 2025/03/28)。
     * @param date 日時
     * @return 日付文字列。date が null の場合は空文字列
     */
    public static String getDateString(Date date) {
        return format(date, DATE_FORMAT);
    }

    /**
     * 時刻文字列を取得する (例: 14:05:09)。
     * @param date 日時
     * @return 時刻文字列。date が null の場合は空文字列
     */
    public static String getTimeString(Date date) {
        return format(date, TIME_FORMAT);
    }

    private static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // SimpleDateFormat is not thread-safe, so each call makes its own.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
