/*
 * Row type for step_info, which SqlHelper reads and writes by field name; the hour map is saved as
 * JSON text and parsed back on read. Only some fields have setters, and sportDuration is set
 * through its public field.
 */
package com.rennotec.hardsport.ProductNeed.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A day's steps, keyed by account and dates (yyyy-MM-dd). stepOneHourInfo maps the minute an hour
 * starts (0, 60, ... 1380) to that hour's steps.
 */
public class StepInfos {
    public String account;
    public String dates;
    public int step;
    public int sportDuration;
    public float distance;
    public int calories;
    public int upLoad;
    /**
     * Starts as an empty map, so a fresh day can be filled without a null check; for example, key
     * 480 is the hour starting at 08:00.
     */
    public Map<Integer, Integer> stepOneHourInfo = new LinkedHashMap<>();

    public void setAccount(String account) {
        this.account = account;
    }

    public void setDates(String dates) {
        this.dates = dates;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public void setUpLoad(int upLoad) {
        this.upLoad = upLoad;
    }

    public Map<Integer, Integer> getStepOneHourInfo() {
        return stepOneHourInfo;
    }

    public void setStepOneHourInfo(Map<Integer, Integer> stepOneHourInfo) {
        this.stepOneHourInfo = stepOneHourInfo;
    }
}
