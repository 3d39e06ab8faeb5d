/*
 * Public-field record of one exercise. Accessors cover only some fields (account, date, type,
 * distance, calories, the track and the screenshot path). Every other field, such as step,
 * duration or avgHeart, is read and written directly.
 */
package com.rennotec.hardsport.entity;

/**
 * Summary of one exercise, keyed by account and start date (yyyy-MM-dd HH:mm:ss). latLngs holds
 * the GPS track as JSON: a list of segments, each a list of GPSData.
 */
public class ExerciseData {
    public String account;
    public String date;
    public int type;
    public int step;
    public int duration;
    public int pauseTime;
    public float distance;
    public int calories;
    public int avgHeart;
    public int haveGpsMap;
    public int haveSingleData;
    public String detailDeviceType;
    /**
     * Holds the JSON as plain text that nothing here parses. It stays null until setLatLngs or a
     * direct assignment fills it.
     */
    public String latLngs;
    public String screenShortPath;

    public void setAccount(String account) {
        this.account = account;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public String getLatLngs() {
        return latLngs;
    }

    public void setLatLngs(String latLngs) {
        this.latLngs = latLngs;
    }

    public String getScreenShortPath() {
        return screenShortPath;
    }

    public void setScreenShortPath(String screenShortPath) {
        this.screenShortPath = screenShortPath;
    }
}
