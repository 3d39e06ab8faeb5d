/*
 * Stand-in for the QWeather SDK's daily forecast result (the SDK can't be had): the status code and
 * the days, with the getters WeatherUtils calls.
 */
package com.qweather.sdk.bean.weather;

import com.qweather.sdk.bean.base.Code;

import java.util.List;

public class WeatherDailyBean {
    private final Code code;
    private final List<DailyBean> daily;

    public WeatherDailyBean(Code code, List<DailyBean> daily) {
        this.code = code;
        this.daily = daily;
    }

    /** Status of the answer. */
    public Code getCode() {
        return code;
    }

    /** The forecast days, first day first. */
    public List<DailyBean> getDaily() {
        return daily;
    }

    /** One forecast day; every value is the service's text. */
    public static class DailyBean {
        private final String fxDate, tempMax, tempMin, iconDay, windScaleDay, humidity, uvIndex;

        public DailyBean(String fxDate, String tempMax, String tempMin, String iconDay,
                         String windScaleDay, String humidity, String uvIndex) {
            this.fxDate = fxDate;
            this.tempMax = tempMax;
            this.tempMin = tempMin;
            this.iconDay = iconDay;
            this.windScaleDay = windScaleDay;
            this.humidity = humidity;
            this.uvIndex = uvIndex;
        }

        /** Date, yyyy-MM-dd. */
        public String getFxDate() {
            return fxDate;
        }

        /** Highest temperature. */
        public String getTempMax() {
            return tempMax;
        }

        /** Lowest temperature. */
        public String getTempMin() {
            return tempMin;
        }

        /** Daytime condition icon code, e.g. "100". */
        public String getIconDay() {
            return iconDay;
        }

        /** Daytime wind scale, e.g. "3-4". */
        public String getWindScaleDay() {
            return windScaleDay;
        }

        /** Relative humidity in percent. */
        public String getHumidity() {
            return humidity;
        }

        /** UV index. */
        public String getUvIndex() {
            return uvIndex;
        }
    }
}
