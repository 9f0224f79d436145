/*
 * Reformats server timestamps for display, with one pattern that keeps the time and one that keeps
 * the date only.
 */
package com.garmeria.mananews.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Turns the server's dates ("yyyy-MM-dd HH:mm:ss") into shown text; other text is shown as it is.
 */
public class DateFormatter {

    public static String formatDate(String date) {
        return format(date, "yyyy/MM/dd HH:mm");
    }

    public static String formatCommentDate(String date) {
        return format(date, "yyyy/MM/dd");
    }

    /**
     * Null gives an empty string and unparsable text is returned unchanged. Both formatters are
     * made per call, so no SimpleDateFormat is shared between threads, and Locale.US keeps ASCII
     * digits whatever the device language. A value ending in 14:07:09 ends in 14:07 with
     * formatDate and loses the time with formatCommentDate.
     */
    private static String format(String date, String pattern) {
        if (date == null)
            return "";
        try {
            return new SimpleDateFormat(pattern, Locale.US)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
