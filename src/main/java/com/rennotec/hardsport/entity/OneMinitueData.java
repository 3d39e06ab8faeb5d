/*
 * Public-field record of one detail entry, with no behaviour of its own.
 */
package com.rennotec.hardsport.entity;

/**
 * One entry of an exercise's detail: seconds from the start, heart rate and steps since the
 * previous entry.
 */
public class OneMinitueData {
    public int moment;
    public int heart;
    public int step;
}
