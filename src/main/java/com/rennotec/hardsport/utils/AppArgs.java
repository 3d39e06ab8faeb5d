package com.rennotec.hardsport.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and the band's last known state, in SharedPreferences "app_args". A named
 * value is stored under its name with the first letter lower case, e.g. getRealDeviceType() reads
 * "realDeviceType".
 */
public class AppArgs {

    private final SharedPreferences preferences;

    private AppArgs(Context context) {
        preferences = context.getSharedPreferences("app_args", Context.MODE_PRIVATE);
    }

    public static AppArgs getInstance(Context context) {
        return new AppArgs(context);
    }

    /**
     * null when absent.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * 0 when absent.
     */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Type of the connected band, from its name ("" when unknown).
     */
    public String getRealDeviceType() {
        return getString("realDeviceType", "");
    }

    public void setRealDeviceType(String type) {
        setString("realDeviceType", type);
    }

    public String getDeviceName() {
        return getString("deviceName", "");
    }

    public void setDeviceName(String name) {
        setString("deviceName", name);
    }

    public String getDeviceMacAddress() {
        return getString("deviceMacAddress", "");
    }

    public void setDeviceMacAddress(String address) {
        setString("deviceMacAddress", address);
    }

    /**
     * Step of the band sync in progress, -1 when none.
     */
    public int getSyncState() {
        return getInt("syncState", -1);
    }

    public void setSyncState(int state) {
        setInt("syncState", state);
    }

    /**
     * Kind of file being sent to the band, -1 when none.
     */
    public int getSyncPictureState() {
        return getInt("syncPictureState", -1);
    }

    public void setSyncPictureState(int state) {
        setInt("syncPictureState", state);
    }

    /**
     * The same value as getSyncPictureState.
     */
    public int getSpecifyDfuState() {
        return getSyncPictureState();
    }

    /**
     * Factory code the band reports (6 hex digits), "" when not known.
     */
    public String getFactoryTestCode() {
        return getString("factoryTestCode", "");
    }

    public void setFactoryTestCode(String code) {
        setString("factoryTestCode", code);
    }

    /**
     * Metronome setting sent to the band after a sync.
     */
    public int getJiepaiqi() {
        return getInt("jiepaiqi", 0);
    }

    /**
     * Firmware version, with the band's type in front.
     */
    public String getOdmBraceletVersion() {
        return getString("odmBraceletVersion", "");
    }

    public void setOdmBraceletVersion(String version) {
        setString("odmBraceletVersion", version);
    }

    public void setHardVersion(String version) {
        setString("hardVersion", version);
    }

    /**
     * The band's identifier, "" when its check failed.
     */
    public void setIdentifier(String identifier) {
        setString("identifier", identifier);
    }

    public int getStepGoal() {
        return getInt("stepGoal", 10000);
    }

    public void setStepGoal(int goal) {
        setInt("stepGoal", goal);
    }

    public void setCaloriesGoal(int goal) {
        setInt("caloriesGoal", goal);
    }

    /**
     * In km.
     */
    public void setDistanceGoal(int goal) {
        setInt("distanceGoal", goal);
    }

    /**
     * Language of the texts or pictures last sent to the band.
     */
    public String getSyncLanguage() {
        return getString("syncLanguage", "");
    }

    public void setSyncLanguage(String language) {
        setString("syncLanguage", language);
    }

    public void setAllowSendFactory(boolean allow) {
        setBoolean("allowSendFactory", allow);
    }

    public void setNeedTransfPic(boolean need) {
        setBoolean("needTransfPic", need);
    }

    public void setHongWaiSetting(String deviceName, boolean value) {
        setBoolean("hongWaiSetting_" + deviceName, value);
    }

    /**
     * The band's weather-unit flag: true for flag 01, as OdmSdk.setWeatherType writes it.
     */
    public void setWeatherUnit(boolean flag) {
        setBoolean("weatherUnit", flag);
    }

    /**
     * False while the profile has changes the server has not received.
     */
    public void setUploadInfoSuccess(boolean success) {
        setBoolean("uploadInfoSuccess", success);
    }

    public String getNickname() {
        return getString("nickname", "visitor");
    }

    public void setNickname(String nickname) {
        setString("nickname", nickname);
    }

    /**
     * Signed-in user's token, "" when none.
     */
    public String getToken() {
        return getString("token", "");
    }

    /**
     * Signed-in user's id, "" when none.
     */
    public String getUserid() {
        return getString("userid", "");
    }

    /**
     * True when heights are in inches.
     */
    public boolean getIsInch() {
        return getInt("heightType", 1) == 0;
    }

    public String getLatitude() {
        return getString("latitude", "");
    }

    public String getLongitude() {
        return getString("longitude", "");
    }

    public String getAddress() {
        return getString("address", "");
    }
}
