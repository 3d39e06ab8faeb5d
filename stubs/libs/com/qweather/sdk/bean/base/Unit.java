/*
 * Stand-in for the QWeather SDK's unit choice (the SDK can't be had): the "unit" query value.
 */
package com.qweather.sdk.bean.base;

public enum Unit {
    METRIC("m"),
    IMPERIAL("i");

    private final String code;

    Unit(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
