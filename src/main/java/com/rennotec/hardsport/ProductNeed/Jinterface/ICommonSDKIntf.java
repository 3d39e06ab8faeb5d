/*
 * Almost every request returns void and hands nothing back to its caller; only queryOneHourStep,
 * the boolean support queries, getAlarmNum and getSupportNoticeFunction return a value. The
 * methods fall into four blocks: typed settings and actions, raw command strings, sync together
 * with file and firmware transfer, and capability queries.
 */
package com.rennotec.hardsport.ProductNeed.Jinterface;

import com.rennotec.hardsport.entity.Drink;
import com.rennotec.hardsport.entity.Weather;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * What the app can ask of a band SDK: settings, actions, sync and feature queries.
 */
public interface ICommonSDKIntf {

    void refreshBleServiceUUID();

    void onSynchronizingResult(String str, boolean flag, int SyncIndex);

    // Settings and actions

    void setAlarmList(List alarmList);

    void setAlarmClcok(int position, byte week, int hour, int minute, boolean isOPen);

    void readAlarmListFromBand();

    void readClock(int index);

    void readDrink(int index);

    void setDrinkWater(List<Drink> drinks);

    void findBand(int times);

    void findBattery();

    /**
     * Takes stride, step distance and a walk-time goal as ints, and sex and birthday as strings;
     * no height or weight value is among its arguments.
     */
    void setHeightAndWeight(int stride, int stepDistance, int walkTimeGoal, String sex, String birthday);

    /**
     * Overloaded with the next method, and only the type of the last argument differs: an int
     * literal selects this interval form, a boolean selects the on/off form.
     */
    void sendSedentaryRemindCommand(int startHour, int startMinute, int endHour, int endMinute, int intervals);

    void sendSedentaryRemindCommand(int startHour, int startMinute, int endHour, int endMinute, boolean isOpen);

    void resetBracelet();

    void openTakePhotoFunc(boolean isOpen);

    void startRateTest();

    void stopRateTest();

    void startBloodTest();

    void stopBloodTest();

    void startAutoHeartTest(boolean isOpen);

    void setUnLostRemind(boolean isOpen);

    void sendCallOrSmsInToBLE(String number, int type, String contactName, String smsContent);

    void sendQQWeChatTypeCommand(int appCode, String content);

    void sendOffHookCommand();

    void setWristStatus(boolean isOpen);

    /**
     * The four-argument form adds a start hour, an end hour and a hand flag to the plain on/off
     * switch.
     */
    void setWristStatus(boolean isOpen, int startHourF, int endHourF, boolean hand);

    void setScreenOnTime(int time);

    void changePalming(boolean isOpen);

    void changeAutoHeartRate(boolean isOpen);

    void changeMetric(boolean isMetric);

    void setClockFormat(boolean is12Hour);

    /**
     * Four boolean switches come first, then two minute values.
     */
    void setDistrub(boolean isOpen, boolean allDayOpen, boolean wPeridOpen,
                    boolean isOpen1, int SDMinutes, int edMinutes);

    void openFuncRemind(int index, boolean isOpen);

    void setWeatherList(List<Weather> weatherList);

    void setWeatherType(boolean isHeSHi, int unitFlag);

    void setJiePaiqi(int time);

    void setTempStatus(boolean isOpen, int level);

    void setTarget(int target, int index);

    void setTakeMedicineRemind(boolean isOPen, int gapMin, int maxNum, int gapSeconds);

    void setMeetingRemind(boolean isOPen, int havePreviousOne, int previousMinute, int gapMin, int maxNum, int gapSeconds);

    void setBpSetting(int mode, int value);

    void stopVibration();

    void unBindUser();

    // Raw commands

    void writeCommand(String command);

    /**
     * Like writeCommand and writeOdm2Command2, takes the whole command as one string; nothing in
     * the signature types or checks its content.
     */
    void writeOdmCommand(String value);

    void writeOdm2Command2(String cmd);

    // Sync, files and firmware

    void queryDeviceVesion();

    /**
     * The only sync call that returns data directly: a map of int to int for the date string
     * given.
     */
    Map<Integer, Integer> queryOneHourStep(String queryDate);

    void syncAllStepData();

    void syncAllHeartRateData();

    void syncAllSleepData();

    void syncBraceletDataToDb();

    void startSyncConfig();

    void syncNoticeConfig();

    void readNoticeConfigFromBand();

    void readBraceletConfig();

    void noticeRealTimeData();

    void checkLostUi();

    void setBtTransSpeed(boolean isHight);

    void startTransWatch(List<File> fontList);

    void endTransWatch();

    void startTransGPS(String filePath);

    void startUpdateBLE();

    void cancelUpdateBle();

    void jumpFileUpgrade(int type);

    void retryFileUpgrade(int type);

    // Feature queries

    boolean isVersionAvailable(String version);

    boolean isSupportWristScreen();

    boolean isSupportDisturbMode();

    boolean isSupportWristTimeSetting();

    boolean isSupportChangePalming();

    boolean isSupportTakePhoto();

    /**
     * This and the next two take a device type string; the other support queries take no argument.
     */
    boolean isSupportUnLostRemind(String deviceType);

    boolean isSupportBloodPressure(String deviceType);

    boolean isSupportHeartRate(String deviceType);

    boolean isSupportSetSedentarinessTime();

    boolean isSupportFindPhone();

    boolean isSupportFindBand();

    boolean isSupportHeShuiTimeSetting();

    int getAlarmNum();

    String getSupportNoticeFunction();
}
