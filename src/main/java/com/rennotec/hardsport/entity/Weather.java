/*
 * Public-field record of one forecast day. Its only behaviour is toString, for logging.
 */
package com.rennotec.hardsport.entity;

/**
 * One forecast day as sent to the band: temperatures in °C, shidu the humidity in percent,
 * time the day (yyyy-MM-dd).
 */
public class Weather {
    public int serial;
    public float low;
    public float high;
    public int shidu;
    public int windScale;
    public int pressure;
    public int type;
    public int isDaisan;
    public int uv;
    public String time;

    @Override
    public String toString() {
        // Prints every field, starting with serial, time and type rather than in declaration
        // order. The output can be long, since it covers all ten values.
        return "Weather{serial=" + serial + ", time=" + time + ", type=" + type + ", low=" + low
                + ", high=" + high + ", shidu=" + shidu + ", windScale=" + windScale
                + ", pressure=" + pressure + ", uv=" + uv + ", isDaisan=" + isDaisan + "}";
    }
}
