/*
 * Row type for the exercise_detail table, which SqlHelper maps to columns by field name, so
 * renaming a field needs the same change in its table. duration and oneMinDetailDataList have no
 * setters and are set through the public fields; the minute list stays a JSON string and is stored
 * as plain text.
 */
package com.rennotec.hardsport.ProductNeed.entity;

/**
 * Per-minute detail of one exercise, keyed by account and start date (yyyy-MM-dd HH:mm:ss).
 * oneMinDetailDataList holds the minutes as a JSON list of OneMinitueData.
 */
public class ExerciseDetailData {
    public String account;
    public String date;
    public int type;
    public int duration;
    public float distance;
    public int calories;
    public String oneMinDetailDataList;

    public void setAccount(String account) {
        this.account = account;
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
}
