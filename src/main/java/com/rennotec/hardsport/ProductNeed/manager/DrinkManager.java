/*
 * Holds the drink slots and week repeat of one device type. getLocalDrinkInfo selects the type and
 * loads both; callers edit the returned list or replace it; saveDrinkInfo writes both keys. When
 * no list is stored, the defaults are built in memory only, and nothing is written until
 * saveDrinkInfo runs.
 */
package com.rennotec.hardsport.ProductNeed.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennotec.hardsport.ProductList.utils.TimeUtil;
import com.rennotec.hardsport.entity.Drink;

import java.util.ArrayList;
import java.util.List;

/**
 * The band's 8 drink-reminder slots and their shared week repeat, kept per device type in the
 * "device_settings" preferences (keys "drink_" + type as JSON and "drinkRepeat_" + type).
 */
public class DrinkManager {
    private static final int SLOTS = 8;
    /** All seven days. */
    private static final int EVERY_DAY = 127;
    private static DrinkManager mInstance;
    private final Context context;
    private final SharedPreferences preferences;
    private String deviceType = "";
    private List<Drink> drinkList = new ArrayList<>();
    private int weekDrinkRepeat = EVERY_DAY;

    private DrinkManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("device_settings", Context.MODE_PRIVATE);
    }

    /** The shared manager; made anew when the application context changes. */
    public static synchronized DrinkManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (mInstance == null || mInstance.context != app) {
            mInstance = new DrinkManager(app);
        }
        return mInstance;
    }

    /** Loads the stored slots of that device type; the defaults of resetDrinkInfo when none. */
    public List<Drink> getLocalDrinkInfo(Context context, String type) {
        deviceType = type;
        // The repeat is read separately from the list, so a type with a stored repeat but no
        // stored list keeps that repeat while its slots reset.
        weekDrinkRepeat = preferences.getInt("drinkRepeat_" + type, EVERY_DAY);
        String json = preferences.getString("drink_" + type, null);
        if (json == null) {
            resetDrinkInfo();
        } else {
            drinkList = new Gson().fromJson(json, new TypeToken<List<Drink>>() { }.getType());
        }
        return drinkList;
    }

    public void setDrinkList(List<Drink> drinkList) {
        this.drinkList = drinkList;
    }

    public int getWeekDrinkRepeat() {
        return weekDrinkRepeat;
    }

    /**
     * Reaches storage only through saveDrinkInfo.
     */
    public void setWeekDrinkRepeat(int weekDrinkRepeat) {
        this.weekDrinkRepeat = weekDrinkRepeat;
    }

    /** Back to 8 slots, switched off, every two hours from 08:00 to 22:00. */
    public void resetDrinkInfo() {
        drinkList = new ArrayList<>();
        for (int i = 0; i < SLOTS; i++) {
            // The hour is 8 + 2i: slot 0 is 08:00, slot 3 is 14:00 and slot 7 is 22:00.
            drinkList.add(new Drink(i, TimeUtil.twoDigits(8 + i * 2) + ":00"));
        }
    }

    /** Stores the slots and the week repeat under the device type last loaded. */
    public void saveDrinkInfo() {
        // Both keys go into one editor, so a single apply writes them together.
        preferences.edit().putString("drink_" + deviceType, new Gson().toJson(drinkList))
                .putInt("drinkRepeat_" + deviceType, weekDrinkRepeat).apply();
    }
}
