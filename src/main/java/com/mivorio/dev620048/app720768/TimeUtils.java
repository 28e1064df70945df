package com.mivorio.dev620048.app720768;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stored times as text, in UTC: one format that parses back and sorts as text.
 */
final class TimeUtils {

    private TimeUtils() {
    }

    private static DateFormat format() {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static String getCurrentDateString() {
        return format().format(new Date());
    }

    /**
     * Null for text that is not in the format.
     */
    static Date parseDate(String text) {
        try {
            return format().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
