/*
 * Public-field record that pairs the two pressures of one reading with an account and a time.
 */
package com.rennotec.hardsport.entity;

/**
 * One blood-pressure value in mmHg at testMomentTime (yyyy-MM-dd HH:mm:ss).
 */
public class BloodPressure {
    public String account;
    public String testMomentTime;
    public int systolicPressure;
    public int diastolicPressure;
}
