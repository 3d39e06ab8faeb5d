package com.rennotec.hardsport.ProductList.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where each kind of band data was last synced up to, in SharedPreferences "my_shared_pf". A date
 * never stored reads as 1970-01-01, so the first sync asks for the longest span; an exercise time
 * (the band's 4-byte time, hex, low byte first) never stored reads as 00000000.
 */
public class MySharedPf {

    private static final String NEVER = "1970-01-01";
    private static final String KEY_STEP_DATE = "stepSyncDate";
    private static final String KEY_EXERCISE_START = "exerciseStart";
    private static final String KEY_HEART_DATE = "heartSyncDate";
    private static final String KEY_BODY_TEMP_DATE = "bodyTempSyncDate";
    private static final String KEY_WRIST_TEMP_DATE = "wristTempSyncDate";
    private static final String KEY_FIRST_SLEEP_DATE = "firstSleepDate";
    private static final String KEY_EXERCISE_TIME = "exerciseTime_";

    private final SharedPreferences preferences;

    private MySharedPf(Context context) {
        preferences = context.getSharedPreferences("my_shared_pf", Context.MODE_PRIVATE);
    }

    public static MySharedPf a(Context context) {
        return new MySharedPf(context);
    }

    /**
     * Last step-sync date.
     */
    public String b() {
        return preferences.getString(KEY_STEP_DATE, NEVER);
    }

    public void c(String date) {
        put(KEY_STEP_DATE, date);
    }

    /**
     * Start time of the exercise whose details are being synced.
     */
    public String c() {
        return preferences.getString(KEY_EXERCISE_START, "00000000");
    }

    public void e(String time) {
        put(KEY_EXERCISE_START, time);
    }

    /**
     * Last heart-rate sync date.
     */
    public String e() {
        return preferences.getString(KEY_HEART_DATE, NEVER);
    }

    public void f(String date) {
        put(KEY_HEART_DATE, date);
    }

    /**
     * Last body-temperature sync date.
     */
    public String f() {
        return preferences.getString(KEY_BODY_TEMP_DATE, NEVER);
    }

    public void g(String date) {
        put(KEY_BODY_TEMP_DATE, date);
    }

    /**
     * Last wrist-temperature sync date.
     */
    public String g() {
        return preferences.getString(KEY_WRIST_TEMP_DATE, NEVER);
    }

    public void h(String date) {
        put(KEY_WRIST_TEMP_DATE, date);
    }

    /**
     * Date sleep was first synced for today.
     */
    public void d(String date) {
        put(KEY_FIRST_SLEEP_DATE, date);
    }

    /**
     * Time of the last exercise synced from the band with this MAC address.
     */
    public String b(String mac) {
        return preferences.getString(KEY_EXERCISE_TIME + mac, "00000000");
    }

    public void a(String mac, String time) {
        put(KEY_EXERCISE_TIME + mac, time);
    }

    /**
     * Forgets every stored date and time, so the next band starts from a full sync.
     */
    public void d() {
        preferences.edit().clear().apply();
    }

    private void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
