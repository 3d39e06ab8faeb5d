/*
 * Public-field record of one reading for an account, with the value kept as a float.
 */
package com.rennotec.hardsport.entity;

/**
 * One body or wrist temperature in °C at testMomentTime (yyyy-MM-dd HH:mm:ss).
 */
public class TempModel {
    public String account;
    public String testMomentTime;
    public float temps;
}
