package com.rennotec.hardsport.ProductList.utils;

import java.text.ParseException;

/**
 * Day arithmetic on yyyy-MM-dd dates.
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * Whole days from date1 to date2, negative when date2 is earlier.
     */
    public static int a(String date1, String date2) throws ParseException {
        return com.rennotec.hardsport.utils.DateUtils.daysBetween(date1, date2);
    }
}
