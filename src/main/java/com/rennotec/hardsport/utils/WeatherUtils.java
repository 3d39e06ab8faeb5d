/*
 * Fetches up to five days of forecast for a latitude and longitude and hands them, as Weather
 * entries, to the WeatherInterface given at construction. loadWeather queries the OpenWeather
 * daily forecast on an RxJava io thread. An empty response, or any exception while requesting or
 * parsing, falls back to loadHeConfigWeather, which asks the QWeather SDK for seven days instead.
 * Both paths map the provider's condition code onto the same Weather.type values, so callers get
 * one list shape whatever the source.
 */
package com.rennotec.hardsport.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jess.arms.utils.LogUtils;
import com.qweather.sdk.bean.base.Code;
import com.qweather.sdk.bean.base.Lang;
import com.qweather.sdk.bean.base.Unit;
import com.qweather.sdk.bean.weather.WeatherDailyBean;
import com.qweather.sdk.view.QWeather;
import com.rennotec.hardsport.entity.Weather;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherUtils {
    final String TAG=WeatherUtils.class.getSimpleName();
   WeatherInterface weatherInterface;
    Context context;
    public WeatherUtils(Context context, WeatherInterface weatherInterface){

        this.weatherInterface=weatherInterface;
        this.context=context;
    }

    private String OPENWEATHER_KEY = "YOUR_OPENWEATHER_API_KEY";

    /**
     * Returns at once. The request, the parsing and the callback all run on a Schedulers.io()
     * thread, so onWeatherData from this path arrives off the main thread.
     */
    public void loadWeather(String lat, String lon ) {
        Flowable.just(0).subscribeOn(Schedulers.io()).subscribe(integer -> {
            // The server base comes from AppArgs under "openWeatherServer", with the public
            // OpenWeather host as the default. units=metric makes temp min/max come back in
            // degrees Celsius.
            String forecastUrl = AppArgs.getInstance(context).getString("openWeatherServer", "https://api.openweathermap.org") + "/data/2.5/forecast/daily?lat=" + lat
                    + "&lon=" + lon + "&units=metric&exclude=hourly,current,minutely&appId=" + OPENWEATHER_KEY;
            try {
                HttpRequestor requestor = new HttpRequestor();
                String response = requestor.doGet(forecastUrl);
                if(!TextUtils.isEmpty(response)){
                JSONObject json = new JSONObject(response);
                JSONArray days = json.getJSONArray("list");
                List<Weather> list = new ArrayList<>();

                for (int i = 0; i < days.length(); i++) {
                    if (i == 5) break;
                    JSONObject day = days.getJSONObject(i);
                    Weather weather = new Weather();
                    weather.serial = i;
                    // Going through a string lets Float accept min/max whether the JSON holds them
                    // as integers or as decimals.
                    weather.low = Float.valueOf("" + day.getJSONObject("temp").get("min"));//min
                    weather.high = Float.valueOf("" + day.getJSONObject("temp").get("max"));//max
                    weather.shidu = (Integer) day.get("humidity");
                    // Wind speed and pressure are truncated, not rounded, so a speed of 4.9 gives
                    // windScale 4.
                    weather.windScale = (int) Float.parseFloat(String.valueOf(day.get("speed")));
                    weather.pressure = (int) Float.parseFloat(String.valueOf(day.get("pressure")));
                    // dt is in seconds since the epoch; multiplying by 1000L as a long keeps the
                    // millisecond value from overflowing int.
                    weather.time = TimeUtil.timeStamp2YMDDate(((Integer) day.get("dt")) * 1000L);
                    int weatheridcode = (Integer) day.getJSONArray("weather").getJSONObject(0).get("id");
                    // Condition ids map as follows: 800 gives 1, 801–804 give 2, 200–232, 300–321
                    // and 500–531 give 3, 600–622 give 4, and 701–781 give 5. For example, id 502
                    // gives 3. Any other id leaves type at its default.
                    if(weatheridcode==800)
                        weather.type=1;
                    else if(weatheridcode>=801&&weatheridcode<=804){
                        weather.type=2;
                    }else if((weatheridcode>=500&&weatheridcode<=531)||(weatheridcode>=300&&weatheridcode<=321)||
                    (weatheridcode>=200&&weatheridcode<=232)){
                        weather.type=3;
                    }else if(weatheridcode>=600&&weatheridcode<=622){
                        weather.type=4;
                    }else if(weatheridcode>=701&&weatheridcode<=781){
                        weather.type=5;

                    }
                    list.add(weather);
                    LogUtil.d(TAG, weather.toString());
                }
                // A forecast whose list is empty delivers nothing and does not fall back to
                // QWeather.
                if (weatherInterface != null&&list.size()>0)
                    weatherInterface.onWeatherData(list);
                }else{
                    // The fallback location is built with longitude first, as "lon,lat".
                    String location = lon + "," + lat;
                    loadHeConfigWeather(context,location);
                }
            } catch (Exception e) {
                // A failure part-way through discards the days parsed so far and restarts the
                // whole forecast from QWeather.
                String location = lon + "," + lat;
                loadHeConfigWeather(context,location);
                e.printStackTrace();
            }
        });



    }

    /**
     * Results arrive through the SDK listener. An error is only printed, so the interface is not
     * called when both providers fail.
     */
    private void loadHeConfigWeather(Context context, String location) {
        LogUtil.d(TAG," 获取和风天气 ... ");
        QWeather.getWeather7D(context, location, Lang.ZH_HANS, Unit.METRIC, new QWeather.OnResultWeatherDailyListener() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onSuccess(WeatherDailyBean bean) {
                LogUtil.d(TAG," 天气状态：" + bean.getCode().getCode());
                //此时返回数据
                List<WeatherDailyBean.DailyBean> dailyBeanList = bean.getDaily();
                // A missing daily list or a code other than OK ends here without any callback.
                if(dailyBeanList == null || bean.getCode() != Code.OK) {
                    return;
                }

                List<Weather> weathers = new ArrayList<Weather>();
                WeatherDailyBean.DailyBean currentDaily;
                for(int i = 0; i < dailyBeanList.size(); i++) {
                    currentDaily = dailyBeanList.get(i);
                    Weather weather = new Weather();
                    weather.time = currentDaily.getFxDate();
                    weather.serial = i;
                    try {
                        // Wind scale arrives as a range such as "3-4", and its lower bound, 3, is
                        // kept. A parse failure is printed, windScale keeps its default, and the
                        // day is still added.
                        weather.windScale = Integer.parseInt(currentDaily.getWindScaleDay().split("-")[0]);
                        LogUtils.debugInfo(TAG," 大气压强： " + weather.pressure + " 风力： " +  weather.windScale + " 温度：" + currentDaily.getTempMax());
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Icon codes map as follows: 100 and 201–212 give 1, 101–104 give 2, 300–399
                    // give 3, 400–499 give 4, 500–515 give 5, and anything else gives 1. For
                    // example, 305 gives 3.
                    int state = Integer.valueOf(currentDaily.getIconDay());
                    if (state ==100){
                        weather.type=1;
                    }else if(state>200&&state<213){
                        weather.type=1;
                    } else if (state >=101 && state <=104){
                        weather.type=2;
                    }else if (state>=302&&state<=304){
                        weather.type=3;
                    } else if (state>=300&&state<=399){
                        weather.type=3;
                    } else if (state>=400&&state<=499){
                        weather.type=4;
                    } else if (state>=500&&state<=515){
                        weather.type=5;
                    }else {  //其余状态统一默认为 1
                        weather.type=1;
                    }
                    weather.high = Float.parseFloat(currentDaily.getTempMax());
                    weather.low = Float.parseFloat(currentDaily.getTempMin());
                    weather.shidu = Integer.parseInt(currentDaily.getHumidity());
                    // pressure is never assigned on this path, so both the value logged above and
                    // the value delivered are its default.
                    weather.isDaisan = 0;

                    weather.uv = Integer.parseInt(currentDaily.getUvIndex());
                    weathers.add(weather);
                    //只取前5天
                    if(weathers.size() == 5) {
                        if(weatherInterface != null) {
                            weatherInterface.onWeatherData(weathers);
                        }

                        return;
                    }

                }
                // Fewer than five days: what was parsed is delivered all the same.
                if (!weathers.isEmpty() && weatherInterface != null) {
                    weatherInterface.onWeatherData(weathers);
                }
            }
        });
    }

    public interface WeatherInterface {
        void onWeatherData(List<Weather> data);
    }
}
