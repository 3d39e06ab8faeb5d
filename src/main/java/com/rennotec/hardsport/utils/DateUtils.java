package com.rennotec.hardsport.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Day arithmetic on yyyy-MM-dd dates.
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * Whole days from date1 to date2, negative when date2 is earlier.
     */
    public static int daysBetween(String date1, String date2) throws ParseException {
        // Read as UTC so that a daylight-saving change never shortens a day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long millis = format.parse(date2).getTime() - format.parse(date1).getTime();
        return (int) TimeUnit.MILLISECONDS.toDays(millis);
    }
}
