/*
 * Public-field record of an alarm. Only time has a getter; the other fields are read directly.
 */
package com.rennotec.hardsport.entity;

/**
 * One alarm slot of the band. time is "HH:mm"; repeat holds the week days as bits.
 */
public class Clock {
    public int serial;
    public String time;
    public int repeat;
    public boolean isEnable;

    public String getTime() {
        return time;
    }
}
