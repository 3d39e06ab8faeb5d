/*
 * Public-field record of a reminder. The constructor sets only serial and time, so repeat starts
 * at 0 and isEnable at false until they are assigned.
 */
package com.rennotec.hardsport.entity;

/**
 * One drink-reminder slot of the band. time is "HH:mm"; repeat holds the week days as bits.
 */
public class Drink {
    public int serial;
    public String time;
    public int repeat;
    public boolean isEnable;

    public Drink(int serial, String time) {
        this.serial = serial;
        this.time = time;
    }

    public String getTime() {
        return time;
    }
}
