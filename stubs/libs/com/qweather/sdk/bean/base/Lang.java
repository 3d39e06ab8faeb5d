/*
 * Stand-in for the QWeather SDK's language choice (the SDK can't be had): the "lang" query value.
 */
package com.qweather.sdk.bean.base;

public enum Lang {
    ZH_HANS("zh"),
    EN("en");

    private final String code;

    Lang(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
