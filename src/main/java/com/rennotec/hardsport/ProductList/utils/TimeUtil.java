/*
 * Converts between epoch milliseconds or seconds and the yyyy-MM-dd and yyyy-MM-dd HH:mm:ss
 * strings the sync stores. It also builds the small strings the band frames need: two-digit
 * fields, the UTC offset and a one-byte hex day offset. Every conversion uses the phone's default
 * time zone at the moment of the call, so results shift when the zone or daylight saving changes.
 * Formatters are created per call, so no formatter state is shared between threads.
 */
package com.rennotec.hardsport.ProductList.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates and times of the sync, in the phone's time zone. Dates are yyyy-MM-dd and times
 * yyyy-MM-dd HH:mm:ss.
 */
public class TimeUtil {

    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private TimeUtil() {
    }

    /**
     * Today.
     */
    public static String today() {
        // Delegates to the app-wide TimeUtil of the same name, passing the current time.
        return com.rennotec.hardsport.utils.TimeUtil.timeStamp2YMDDate(System.currentTimeMillis());
    }

    /**
     * The date n days before date.
     */
    public static String daysBefore(String date, int n) {
        // LocalDate.parse accepts only ISO yyyy-MM-dd and throws DateTimeParseException otherwise;
        // a negative n moves the date forward.
        return LocalDate.parse(date).minusDays(n).toString();
    }

    /**
     * Two digits, e.g. 7 gives "07".
     */
    public static String twoDigits(int n) {
        // A negative one-digit number such as -5 already has two characters and stays "-5".
        return padTwoDigits(String.valueOf(n));
    }

    /**
     * The time of a moment in milliseconds.
     */
    public static String formatTime(long millis) {
        // Locale.US keeps the digits ASCII whatever the phone's language; the zone is the default
        // one.
        return new SimpleDateFormat(TIME_PATTERN, Locale.US).format(new Date(millis));
    }

    /**
     * The phone's current offset from UTC, e.g. "+08:00" or "-05:30".
     */
    public static String zoneOffset() {
        int seconds = zoneOffsetSeconds();
        int minutes = Math.abs(seconds) / 60;
        // The sign comes from the seconds and the digits from their absolute value, so -1800 gives
        // "-00:30" with its sign intact. -19800 gives 330 minutes, which is "-05:30".
        return String.format(Locale.US, "%s%02d:%02d", seconds < 0 ? "-" : "+", minutes / 60, minutes % 60);
    }

    /**
     * A day offset written as one hex byte, e.g. "6" gives "06".
     */
    public static String dayOffsetHex(String n) {
        // & 0xFF wraps a negative number into one byte, so "-1" gives "FF". A string that is not a
        // number throws NumberFormatException.
        return String.format("%02X", Integer.parseInt(n) & 0xFF);
    }

    /**
     * time plus the given minutes.
     */
    public static String plusMinutes(String time, int minutes) {
        DateTimeFormatter format = DateTimeFormatter.ofPattern(TIME_PATTERN, Locale.US);
        // One formatter both parses and formats. Adding minutes past midnight rolls the date over,
        // so 23:50 plus 20 gives 00:10 of the next day.
        return LocalDateTime.parse(time, format).plusMinutes(minutes).format(format);
    }

    /**
     * The phone's current offset from UTC in seconds.
     */
    public static int zoneOffsetSeconds() {
        // getOffset at the current moment includes daylight saving, so the value can change during
        // the year.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    /**
     * The moment of a time, in milliseconds.
     */
    public static long toMillis(String time) throws ParseException {
        // SimpleDateFormat is lenient by default, so an out-of-range field such as minute 61 rolls
        // over instead of failing; text it cannot parse throws ParseException.
        return new SimpleDateFormat(TIME_PATTERN, Locale.US).parse(time).getTime();
    }

    /**
     * Hour of the day of a moment in milliseconds.
     */
    public static int hourOf(long millis) {
        return field(millis, Calendar.HOUR_OF_DAY);
    }

    /**
     * The moment of a time in epoch seconds.
     */
    public static long toEpochSeconds(String time) {
        // atZone picks the earlier offset in an autumn overlap and moves a time inside a spring
        // gap forward by the length of the gap.
        return LocalDateTime.parse(time, DateTimeFormatter.ofPattern(TIME_PATTERN, Locale.US))
                .atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /**
     * Minute of the hour of a moment in milliseconds.
     */
    public static int minuteOf(long millis) {
        return field(millis, Calendar.MINUTE);
    }

    /**
     * Second of the minute of a moment in milliseconds.
     */
    public static int secondOf(long millis) {
        return field(millis, Calendar.SECOND);
    }

    /**
     * A leading zero for a single character, e.g. "7" gives "07".
     */
    public static String padTwoDigits(String value) {
        // Only lengths below two are padded: an empty string becomes "0", and longer values pass
        // unchanged.
        return value.length() < 2 ? "0" + value : value;
    }

    private static int field(long millis, int field) {
        // A fresh Calendar for each call, so no Calendar state is shared between calls; the field
        // is read in the default zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(field);
    }
}
