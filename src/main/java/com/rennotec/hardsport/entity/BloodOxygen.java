/*
 * Public-field record that ties one reading to an account and has no behaviour.
 */
package com.rennotec.hardsport.entity;

/**
 * One blood-oxygen value (SpO2 in percent) at testMomentTime (yyyy-MM-dd HH:mm:ss).
 */
public class BloodOxygen {
    public String account;
    public String testMomentTime;
    public int oxygen;
}
