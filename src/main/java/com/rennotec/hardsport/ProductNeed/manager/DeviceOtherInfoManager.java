/*
 * Keeps one Settings object for the device type last loaded. Each setter changes one field and at
 * once rewrites the whole object as JSON, while the getters only read memory.
 * getLocalDeviceOtherSettingInfo must run first; until then every save goes to the key other_ with
 * an empty type. Example: a do-not-disturb start of 22:30 is stored as 22*60+30 = 1350.
 */
package com.rennotec.hardsport.ProductNeed.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The band's other settings (units, wrist, screen, long-sit, do-not-disturb, temperature and
 * heart switches), kept per device type as JSON in the "device_settings" preferences (key
 * "other_" + type). Times are minutes after midnight; every change is stored at once.
 */
public class DeviceOtherInfoManager {
    private static DeviceOtherInfoManager mInstance;
    private final Context context;
    private final SharedPreferences preferences;
    private String deviceType = "";
    private Settings settings = new Settings();

    /** The stored values. */
    static class Settings {
        boolean metric = true;
        boolean hour12Format;
        boolean enableOdmWrist;
        boolean odmLeftWrist;
        int lightScreenTime;
        boolean longSitRemind;
        int longSitStartTime;
        int longSitEndTime;
        int longSitRepeat;
        int longSitTime;
        boolean disturbRemind;
        int odmWuraoStartTime;
        int odmWuraoEndTime;
        boolean tiwenMeasure;
        boolean autoHeartTest;
    }

    private DeviceOtherInfoManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("device_settings", Context.MODE_PRIVATE);
    }

    /** The shared manager; made anew when the application context changes. */
    public static synchronized DeviceOtherInfoManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Identity check on the application context; a new instance holds defaults until a type is
        // loaded.
        if (mInstance == null || mInstance.context != app) {
            mInstance = new DeviceOtherInfoManager(app);
        }
        return mInstance;
    }

    /** Loads the stored settings of that device type (defaults when none). */
    public void getLocalDeviceOtherSettingInfo(String type) {
        deviceType = type;
        // Replaces the in-memory object wholesale; values set earlier for another type were
        // already saved under that type and are not carried over.
        settings = new Gson().fromJson(preferences.getString("other_" + type, "{}"), Settings.class);
    }

    private void save() {
        // apply writes to disk asynchronously, so a setter returns before the write finishes; the
        // getters read the in-memory object and see the change at once.
        preferences.edit().putString("other_" + deviceType, new Gson().toJson(settings)).apply();
    }

    public boolean isMetric() {
        return settings.metric;
    }

    public boolean is12HourFormat() {
        return settings.hour12Format;
    }

    public void setEnableOdmWrist(boolean enable) {
        settings.enableOdmWrist = enable;
        save();
    }

    public void setOdmLeftWrist(boolean left) {
        settings.odmLeftWrist = left;
        save();
    }

    /**
     * Holds seconds, unlike the time fields, which hold minutes after midnight.
     */
    public void setLightScreenTime(int seconds) {
        settings.lightScreenTime = seconds;
        save();
    }

    public void setLongSitRemind(boolean remind) {
        settings.longSitRemind = remind;
        save();
    }

    public int getLongSitStartTime() {
        return settings.longSitStartTime;
    }

    public void setLongSitStartTime(int minutes) {
        settings.longSitStartTime = minutes;
        save();
    }

    public int getLongSitEndTime() {
        return settings.longSitEndTime;
    }

    public void setLongSitEndTime(int minutes) {
        settings.longSitEndTime = minutes;
        save();
    }

    public void setLongSitRepeat(int repeat) {
        settings.longSitRepeat = repeat;
        save();
    }

    /** The long-sit interval in minutes. */
    public void setLongSitTime(int minutes) {
        settings.longSitTime = minutes;
        save();
    }

    public void setDisturbRemind(boolean remind) {
        settings.disturbRemind = remind;
        save();
    }

    public void setOdmWuraoStartTime(int minutes) {
        settings.odmWuraoStartTime = minutes;
        save();
    }

    public void setOdmWuraoEndTime(int minutes) {
        settings.odmWuraoEndTime = minutes;
        save();
    }

    public void setTiwenMeasure(boolean measure) {
        settings.tiwenMeasure = measure;
        save();
    }

    public void setAutoHeartTest(boolean autoTest) {
        settings.autoHeartTest = autoTest;
        save();
    }
}
