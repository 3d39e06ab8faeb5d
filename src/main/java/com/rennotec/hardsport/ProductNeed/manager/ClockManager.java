/*
 * Holds the alarm list of one device type at a time. getLocalAlarmInfo selects the type and loads
 * its list; callers then edit that same list or swap it with setClockList; saveAlarmInfo writes it
 * back under the selected type. The load must come before the save, or the list is stored under
 * the bare key clock_.
 */
package com.rennotec.hardsport.ProductNeed.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennotec.hardsport.entity.Clock;

import java.util.ArrayList;
import java.util.List;

/**
 * The band's alarm slots, kept per device type as JSON in the "device_settings" preferences
 * (key "clock_" + type).
 */
public class ClockManager {
    private static ClockManager mInstance;
    private final Context context;
    private final SharedPreferences preferences;
    private String deviceType = "";
    private List<Clock> clockList = new ArrayList<>();

    private ClockManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("device_settings", Context.MODE_PRIVATE);
    }

    /** The shared manager; made anew when the application context changes. */
    public static synchronized ClockManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Compares contexts by identity and keeps only the application context, so the singleton
        // holds no activity.
        if (mInstance == null || mInstance.context != app) {
            mInstance = new ClockManager(app);
        }
        return mInstance;
    }

    /** Loads the stored alarms of that device type (none stored: an empty list). */
    public List<Clock> getLocalAlarmInfo(String type) {
        deviceType = type;
        clockList = new Gson().fromJson(preferences.getString("clock_" + type, "[]"),
                new TypeToken<List<Clock>>() { }.getType());
        return clockList;
    }

    /**
     * Keeps the caller's list itself, so later edits to it are included in the next save.
     */
    public void setClockList(List<Clock> clockList) {
        this.clockList = clockList;
    }

    /** Stores the current list under the device type last loaded. */
    public void saveAlarmInfo() {
        preferences.edit().putString("clock_" + deviceType, new Gson().toJson(clockList)).apply();
    }
}
