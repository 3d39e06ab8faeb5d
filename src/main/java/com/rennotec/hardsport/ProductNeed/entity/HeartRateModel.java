/*
 * Row type for heart_rate; account and testMomentTime together form its key.
 */
package com.rennotec.hardsport.ProductNeed.entity;

/**
 * One heart-rate sample; testMomentTime is yyyy-MM-dd HH:mm:ss.
 */
public class HeartRateModel {
    public String account;
    public String testMomentTime;
    public int currentRate;
}
