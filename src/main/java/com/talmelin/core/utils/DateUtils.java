package com.talmelin.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the analytics report them.
 */
public class DateUtils {
    /**
     * The instant in ISO 8601, UTC, to the millisecond: 2024-05-01T09:30:00.000Z.
     */
    public static String msToISO8601DateTime(long ms) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(ms));
    }
}
