/*
 * Stand-in for the QWeather SDK's entry point (the SDK can't be had): the 7-day forecast call that
 * WeatherUtils makes. It asks {host}/v7/weather/7d over HTTP on a background thread and hands the
 * parsed answer to the listener on the main thread. The host is the system property
 * "qweather.host" (default: the service's public address).
 */
package com.qweather.sdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qweather.sdk.bean.base.Code;
import com.qweather.sdk.bean.base.Lang;
import com.qweather.sdk.bean.base.Unit;
import com.qweather.sdk.bean.weather.WeatherDailyBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class QWeather {

    public interface OnResultWeatherDailyListener {
        void onError(Throwable e);

        void onSuccess(WeatherDailyBean bean);
    }

    /** 7-day forecast for location "lon,lat". */
    public static void getWeather7D(Context context, String location, Lang lang, Unit unit,
                         OnResultWeatherDailyListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                WeatherDailyBean bean = parse(get(System.getProperty("qweather.host",
                        "https://devapi.qweather.com") + "/v7/weather/7d?location="
                        + location + "&lang=" + lang.getCode()
                        + "&unit=" + unit.getCode()));
                main.post(() -> listener.onSuccess(bean));
            } catch (Exception e) {
                main.post(() -> listener.onError(e));
            }
        }).start();
    }

    private static String get(String address) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static WeatherDailyBean parse(String body) throws Exception {
        JSONObject json = new JSONObject(body);
        String status = json.getString("code");
        Code code = null;
        for (Code c : Code.values()) {
            if (c.getCode().equals(status)) {
                code = c;
            }
        }
        if (code == null) {
            throw new IOException("unknown code " + status);
        }
        List<WeatherDailyBean.DailyBean> days = new ArrayList<>();
        JSONArray daily = json.optJSONArray("daily");
        for (int i = 0; daily != null && i < daily.length(); i++) {
            JSONObject d = daily.getJSONObject(i);
            days.add(new WeatherDailyBean.DailyBean(d.getString("fxDate"), d.getString("tempMax"),
                    d.getString("tempMin"), d.getString("iconDay"), d.getString("windScaleDay"),
                    d.getString("humidity"), d.getString("uvIndex")));
        }
        return new WeatherDailyBean(code, daily == null ? null : days);
    }
}
