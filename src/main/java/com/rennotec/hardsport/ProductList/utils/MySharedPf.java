/*
 * Reads and writes the sync progress of each kind of band data as strings in one SharedPreferences
 * file. Getters return fixed defaults for keys never written, so a fresh install or a clear()
 * starts from scratch. Every setter goes through put(), and getInstance builds a new lightweight
 * wrapper each time over the same file.
 */
package com.rennotec.hardsport.ProductList.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where each kind of band data was last synced up to, in SharedPreferences "my_shared_pf". A date
 * never stored reads as 1970-01-01, so the first sync asks for the longest span; an exercise time
 * (the band's 4-byte time, hex, low byte first) never stored reads as 00000000.
 */
public class MySharedPf {

    /**
     * Shared default for every date key; a stored value equal to this string cannot be told apart
     * from one never stored.
     */
    private static final String NEVER = "1970-01-01";
    private static final String KEY_STEP_DATE = "stepSyncDate";
    private static final String KEY_EXERCISE_START = "exerciseStart";
    private static final String KEY_HEART_DATE = "heartSyncDate";
    private static final String KEY_BODY_TEMP_DATE = "bodyTempSyncDate";
    private static final String KEY_WRIST_TEMP_DATE = "wristTempSyncDate";
    private static final String KEY_FIRST_SLEEP_DATE = "firstSleepDate";
    /**
     * A prefix, not a full key: the band's MAC is appended, so each band keeps its own last
     * exercise time.
     */
    private static final String KEY_EXERCISE_TIME = "exerciseTime_";

    private final SharedPreferences preferences;

    private MySharedPf(Context context) {
        // MODE_PRIVATE limits the file to this app. Android hands every wrapper the same
        // preferences object for this name.
        preferences = context.getSharedPreferences("my_shared_pf", Context.MODE_PRIVATE);
    }

    public static MySharedPf getInstance(Context context) {
        // No cached instance: each call wraps the same file, so values written through one wrapper
        // are seen by the next.
        return new MySharedPf(context);
    }

    /**
     * Last step-sync date.
     */
    public String getStepSyncDate() {
        return preferences.getString(KEY_STEP_DATE, NEVER);
    }

    public void setStepSyncDate(String date) {
        put(KEY_STEP_DATE, date);
    }

    /**
     * Start time of the exercise whose details are being synced.
     */
    public String getExerciseStart() {
        // The same eight-zero default as getExerciseTime, so an unset start and an unset time look
        // alike.
        return preferences.getString(KEY_EXERCISE_START, "00000000");
    }

    public void setExerciseStart(String time) {
        put(KEY_EXERCISE_START, time);
    }

    /**
     * Last heart-rate sync date.
     */
    public String getHeartSyncDate() {
        return preferences.getString(KEY_HEART_DATE, NEVER);
    }

    public void setHeartSyncDate(String date) {
        put(KEY_HEART_DATE, date);
    }

    /**
     * Last body-temperature sync date.
     */
    public String getBodyTempSyncDate() {
        return preferences.getString(KEY_BODY_TEMP_DATE, NEVER);
    }

    public void setBodyTempSyncDate(String date) {
        put(KEY_BODY_TEMP_DATE, date);
    }

    /**
     * Last wrist-temperature sync date.
     */
    public String getWristTempSyncDate() {
        return preferences.getString(KEY_WRIST_TEMP_DATE, NEVER);
    }

    public void setWristTempSyncDate(String date) {
        put(KEY_WRIST_TEMP_DATE, date);
    }

    /**
     * Date sleep was first synced for today.
     */
    public void setFirstSleepDate(String date) {
        put(KEY_FIRST_SLEEP_DATE, date);
    }

    /**
     * Time of the last exercise synced from the band with this MAC address.
     */
    public String getExerciseTime(String mac) {
        // The key uses the MAC string exactly as given, so a band never synced, or the same MAC in
        // another letter case, reads as 00000000.
        return preferences.getString(KEY_EXERCISE_TIME + mac, "00000000");
    }

    public void setExerciseTime(String mac, String time) {
        put(KEY_EXERCISE_TIME + mac, time);
    }

    /**
     * Forgets every stored date and time, so the next band starts from a full sync.
     */
    public void clear() {
        // Removes every key in the file, including the exercise time of every band.
        preferences.edit().clear().apply();
    }

    private void put(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a getter right
        // after sees the new value.
        preferences.edit().putString(key, value).apply();
    }
}
