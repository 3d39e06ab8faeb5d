/*
 * Formats a millisecond time as a yyyy-MM-dd date string.
 */
package com.rennotec.hardsport.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting for the weather days.
 */
public class TimeUtil {

    private TimeUtil() {
    }

    /**
     * yyyy-MM-dd of a time in milliseconds, in the phone's time zone.
     */
    public static String timeStamp2YMDDate(long millis) {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe;
        // Locale.US keeps the digits ASCII whatever the phone's language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }
}
