/*
 * Public-field sample of a track point. Only latitude and longitude have getters; time, altitude,
 * speed and isRunning are accessed directly.
 */
package com.rennotec.hardsport.entity;

/**
 * One GPS point (WGS-84) at time (yyyy-MM-dd HH:mm:ss); isRunning is 1 while the exercise runs.
 */
public class GPSData {
    public String time;
    public double latitude;
    public double longitude;
    public float altitude;
    public float speed;
    public int isRunning;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
