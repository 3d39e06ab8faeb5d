/*
 * Row type for the sleep table; SqlHelper stores the three arrays as JSON text. Example: duration
 * 90, status 0 and point 120 describe a 90-minute deep segment that ends at 02:00.
 */
package com.rennotec.hardsport.ProductNeed.entity;

/**
 * One night's sleep, keyed by account and date. The three arrays run in parallel: segment
 * durations in minutes, their status (0 deep, 1 light, 2 awake) and their end points in minutes
 * after midnight.
 */
public class SleepModel {
    public String account;
    public String date;
    public int totalTime;
    public int deepTime;
    public int lightTime;
    public int soberTime;
    public int[] duraionTimeArray;
    public int[] sleepStatusArray;
    public int[] timePointArray;
}
