/*
 * Drives one family of Bluetooth wristband by turning app calls into hex command frames, written
 * through WriteCommand, and by reacting to the numbered statuses that DataProcessing reports back
 * into onResult. A connect (status 20) starts syncBaseConfig, whose numbered steps
 * setNextSyncState runs one at a time; each later step waits for the band's reply to advance
 * nextSyncState. syncAllStepData then walks steps, calories, sleep, heart, temperatures and
 * exercises. Several reply handlers first check the sync state kept in AppArgs, so a reply that
 * arrives in another stage is dropped, and status 330 ends the sync. Outcomes and progress go out
 * through mIDataCallback, and onChildBleServiceInitOK must have created the WriteCommand before
 * any method that writes can run.
 */
package com.rennotec.hardsport.ProductList.winer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.rennotec.hardsport.ProductList.BleBaseSdk;
import com.rennotec.hardsport.ProductList.HardSdk;
import com.rennotec.hardsport.ProductList.utils.MySharedPf;
import com.rennotec.hardsport.ProductList.utils.SyncUtil;
import com.rennotec.hardsport.ProductList.utils.TimeUtil;
import com.rennotec.hardsport.ProductNeed.Jinterface.IBloodPressureListener;
import com.rennotec.hardsport.ProductNeed.Jinterface.ICommonSDKIntf;
import com.rennotec.hardsport.ProductNeed.entity.OdmIndexInfo;
import com.rennotec.hardsport.ProductNeed.entity.SleepModel;
import com.rennotec.hardsport.ProductNeed.entity.StepInfo;
import com.rennotec.hardsport.ProductNeed.manager.ClockManager;
import com.rennotec.hardsport.ProductNeed.manager.DeviceOtherInfoManager;
import com.rennotec.hardsport.ProductNeed.manager.DrinkManager;
import com.rennotec.hardsport.app.MyApplication;
import com.rennotec.hardsport.db.SqlHelper;
import com.rennotec.hardsport.entity.Clock;
import com.rennotec.hardsport.entity.Drink;
import com.rennotec.hardsport.entity.SyncExerciseDetail;
import com.rennotec.hardsport.entity.Weather;
import com.rennotec.hardsport.ui.configpage.main.view.FunctionUiUtils;
import com.rennotec.hardsport.utils.AppArgs;
import com.rennotec.hardsport.utils.DateUtils;
import com.rennotec.hardsport.utils.DigitalTrans;
import com.rennotec.hardsport.utils.LogUtil;
import com.rennotec.hardsport.utils.Utils;
import com.rennotec.hardsport.utils.WriteStreamAppend;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the listener for the heart, sleep, step, blood pressure and data callbacks of
 * DataProcessing and as the progress callback handed to WriteCommand, so device replies and
 * file-transfer progress both arrive in this one object.
 */
public class OdmSdk extends BleBaseSdk implements IFirmProgressCallback, IBloodPressureListener {
    /**
     * Created lazily by getInstance on the first call and returned on every later call; the
     * private constructor keeps other code from making a second instance.
     */
    private static OdmSdk mInstance = null;
    private WriteCommand mWriteCommand;
    private DataProcessing mDataProcessing;
    final String TAG = "OdmSdk";
    DeviceOtherInfoManager deviceOtherInfoManager;
    ClockManager clockManager;
    DrinkManager drinkManager;
    /**
     * Number of the next base-configuration step for setNextSyncState. syncBaseConfig sets it to 1
     * and each step raises it; reply handlers pass it back in to run the step that comes next.
     */
    int nextSyncState = 0;
    Disposable disposable;
    /**
     * Records whether startMarkCheck has already fallen back to the "90" command on this
     * connection. Only status 19 clears it, so a second mark check on the same connection reports
     * status 336 at its first timeout without the fallback.
     */
    boolean haveSend90;

    private OdmSdk() {
    }

    /**
     * 获取单例.
     *
     * @return the instance
     */
    public static ICommonSDKIntf getInstance() {
        if (mInstance == null) {
            mInstance = new OdmSdk();
        }
        return mInstance;
    }

    /**
     * True from syncBaseConfig until startSyncConfig clears it. While it is true, syncAllStepData
     * does not resend the "62" command or switch to high speed, because syncBaseConfig has already
     * done both.
     */
    boolean fromBaseConfig;
    private Handler configHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }
    };
    MySharedPf mySharedPf;

    @Override
    public boolean initialize(Context context) {
        // Returns false without wiring anything if the base class refuses to initialise. Otherwise
        // this object is registered for every DataProcessing callback, and the stored other
        // settings, drink reminders and alarms are loaded under the "ODM" key before true is
        // returned.
        if (!super.initialize(context))
            return false;
        mDataProcessing = DataProcessing.getInstance();
        mDataProcessing.setHeartRateListener(this);
        mDataProcessing.setSleepListener(this);
        mDataProcessing.setStepListener(this);
        mDataProcessing.setBloodPressureListener(this);
        mDataProcessing.setDataCallback(this);

        deviceOtherInfoManager = DeviceOtherInfoManager.getInstance(mContext);
        deviceOtherInfoManager.getLocalDeviceOtherSettingInfo("ODM");

        drinkManager = DrinkManager.getInstance(mContext);
        drinkManager.getLocalDrinkInfo(mContext, "ODM");

        clockManager = ClockManager.getInstance(mContext);
        clockManager.getLocalAlarmInfo("ODM");

        mySharedPf = MySharedPf.getInstance(mContext);

        WriteStreamAppend.append(TAG, " Odm initialize 初始化。。。。");
        LogUtil.d(TAG, " Winner initialize 初始化。。。。");
        return true;
    }

    @Override
    public void initService() {
        LogUtil.d(TAG, " FitWinner initialize initService。。。。");
        // initService selects the "ODM" family on the Bluetooth service, while
        // refreshBleServiceUUID further down selects "WINNER".
        mBluetoothLeService.setFamily("ODM");
    }

    @Override
    public void setAlarmList(List alarmList) {
        // Restarts the alarm upload at index 0. syncClock sends entries from ClockManager's stored
        // list, one per call, and each status 90 reply calls it again until status 74 is reported.
        clockIndex = 0;
        syncClock();
    }

    @Override
    public void findBand(int times) {
        mWriteCommand.findBand(times);
    }

    @Override
    public void setHeightAndWeight(int stride, int stepDistance, int walkTimeGoal, String sex, String birthday) {
        // Builds the payload for the "02" command: a sex flag ("01" only when sex equals 男, "00"
        // otherwise, null included), followed by walkTimeGoal, stride and stepDistance in that
        // order, each converted by algorismToHEXString.
        String calibrate = (sex != null && sex.equals("男")) ? "01" : "00";
        calibrate = calibrate + DigitalTrans.algorismToHEXString(walkTimeGoal);
        calibrate = calibrate + DigitalTrans.algorismToHEXString(stride);
        calibrate = calibrate + DigitalTrans.algorismToHEXString(stepDistance);
        String znsbData = DigitalTrans.getZnsbCommand("02", calibrate);
        mWriteCommand.sendHexString(znsbData);
    }

    @Override
    public void sendSedentaryRemindCommand(int startHour, int startMinute, int endHour, int endMinute, int intervals) {

        mWriteCommand.setLongSitRemind(startHour, startMinute, endHour, endMinute, intervals);
    }

    /**
     * Age as text, from the part before the first "-"; a birth year 30 below the current year
     * returns "30". Month and day play no part, and a first part that is not a number throws
     * NumberFormatException.
     */
    String getYearOld(String str) {
        String[] vYear = str.split("-");
        int bY = Integer.valueOf(vYear[0]);
        Calendar a = Calendar.getInstance();
        int y = a.get(Calendar.YEAR);
        return y - bY + "";
    }

    @Override
    public void resetBracelet() {
        mWriteCommand.deleteDevicesAllData();
    }

    @Override
    public void openTakePhotoFunc(boolean isOpen) {
        if (isOpen) {
            mWriteCommand.sendHexString(DigitalTrans.getODMCommand("02", "0400000000000000000000000000"));
        } else {
            mWriteCommand.sendHexString(DigitalTrans.getODMCommand("02", "0600000000000000000000000000"));
        }
    }

    @Override
    public void startRateTest() {
        String bData = "0101000000000000000000000000";
        String command = DigitalTrans.getODMCommand("69", bData);
        mWriteCommand.sendHexString(command);
    }

    int heart;

    @Override
    public void stopRateTest() {
        String bData = "01";
        // The second byte repeats heart, the last value stored by onHeartRateChange, so it is 0
        // until a heart-rate change has been reported.
        bData = bData + DigitalTrans.algorismToHEXString(heart);
        bData = bData + "000000000000000000000000";
        String command = DigitalTrans.getODMCommand("6a", bData);
        mWriteCommand.sendHexString(command);
    }

    private boolean isZh() {
        Locale locale = mContext.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

    @Override
    public void syncAllStepData() {
        // When started from syncBaseConfig, the "62" command and high speed are already in place.
        // The exercise index and timeIndex are reset, then getSportInfo(0) sets sync state 1 and
        // asks for day offset 0, which starts the chain that onResult continues through statuses
        // 1, 2, 7, 3, 8, 4 and 14.
        if (!fromBaseConfig) {
            if (mBluetoothLeService != null) mBluetoothLeService.setHighSpeed(true);
            HardSdk.getInstance().writeOdmCommand(DigitalTrans.getODMCommand("62", "0000000000000000000000000000"));
        }
        currentExciseIndex = 0;
        timeIndex = 0;
        WriteStreamAppend.append(TAG, "--------------开始同步锻炼计步数据类-----------------" + MyApplication.deviceName);
        AppArgs.getInstance(HardSdk.getInstance().getContext()).setSyncPictureState(-1);
        WriteStreamAppend.append(TAG, "OdmSdk 同步 了 5%。。。。");
        getSportInfo(0);
        mIDataCallback.onResult(null, true, 56);

        // The timeout started here is cancelled by status 330, by status 357, or on disconnect
        // (status 19).
        mDataProcessing.startTimeOut();
        // Number of past days of heart data to request, from the gap between today and the last
        // heart sync date and clamped to 4. getHeart counts it down, so a gap of 4 gives five
        // requests: days 4 to 1, then the current time. If the stored date cannot be parsed, the
        // field keeps its earlier value.
        try {
            heartGapDay = Math.abs(DateUtils.daysBetween(TimeUtil.today(), MySharedPf.getInstance(HardSdk.getInstance().getContext()).getHeartSyncDate()));
            if (heartGapDay > 4) heartGapDay = 4;
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    private void setTimeAndClock() {
        AppArgs.getInstance(mContext).setSyncState(0);
        Calendar a = Calendar.getInstance();
        // The year goes out as its offset from 2000, then month, day, hour, minute and second,
        // each through formatData. Sync state 0 is set first, because status 6 advances the base
        // configuration only in that state.
        int year = a.get(Calendar.YEAR) - 2000;
        int month = a.get(Calendar.MONTH) + 1;
        int day = a.get(Calendar.DAY_OF_MONTH);
        long lTime = System.currentTimeMillis();
        int hour = TimeUtil.hourOf(lTime);
        int minute = TimeUtil.minuteOf(lTime);
        int second = TimeUtil.secondOf(lTime);
        String sThisDayTime = DigitalTrans.formatData(year) + DigitalTrans.formatData(month) + DigitalTrans.formatData(day) + DigitalTrans.formatData(hour) + DigitalTrans.formatData(minute) + DigitalTrans.formatData(second);
        // A language flag follows the time ("00" when the locale language starts with "zh", "01"
        // otherwise), then zero padding fills the payload for command "01".
        String bData = HardSdk.getInstance().getContext().getResources().getConfiguration().locale.getLanguage().startsWith("zh")
                ? (sThisDayTime + "00")
                : (sThisDayTime + "01");
        bData = bData + "00000000000000";
        String command = DigitalTrans.getODMCommand("01", bData);
        mWriteCommand.sendHexString(command);
    }

    @Override
    public Map<Integer, Integer> queryOneHourStep(String queryDate) {
        return SqlHelper.getInstance().getStepInfos(HardSdk.getInstance().getAccount(), queryDate).getStepOneHourInfo();
    }

    @Override
    public void queryDeviceVesion() {
        mWriteCommand.readVersion();
        WriteStreamAppend.append(TAG, " 读取固件版本...");
    }

    public void queryHardWareVersion() {
        mWriteCommand.readHardVersion();
        WriteStreamAppend.append(TAG, " 读取硬件版本...");
    }

    @Override
    public void writeCommand(String command) {
        mWriteCommand.sendHexString(command);
    }

    @Override
    public void findBattery() {
        mWriteCommand.sendHexString(DigitalTrans.getODMCommand("03", "0000000000000000000000000000"));
    }

    @Override
    public void setUnLostRemind(boolean isOpen) {
        mWriteCommand.setUnLostRemind(isOpen);
    }

    @Override
    public void setAlarmClcok(int position, byte week, int hour, int minute, boolean isOPen) {
        String weekStr = "";
        // Builds the 14-digit weekday field from the 7-bit repeat mask. 127 is handled on its own
        // because (127 << 1) % 0x7F is 0. For other values below 127, doubling modulo 0x7F rotates
        // the 7 bits left by one, so bit 6 moves to bit 0: 0x40 becomes 0x80 % 0x7F = 1. Status
        // 309 undoes this by giving the first weekday pair the weight 64.
        if (week == 127) {
            weekStr = "01010101010101";
        } else {
            weekStr = DigitalTrans.decimal2binary((week << 1) % 0x7F, 7);
            weekStr = new StringBuilder(weekStr).reverse().toString();
            // The empty pattern matches before every character and at the end, and "$10" is group
            // 1 (empty) followed by a literal 0, so a 0 is inserted at each match. Dropping the
            // final character then turns each bit into a two-digit byte: "101" becomes "0100010",
            // then "010001".
            weekStr = weekStr.replaceAll("(.{0})", "$10");
            weekStr = weekStr.substring(0, weekStr.length() - 1);
        }
        String isOPenStr = isOPen
                ? ("01")
                : ("00");
        // Payload layout: alarm position, on/off flag, hour, minute, 14 weekday digits and 6 zero
        // digits, sent as command "23".
        String bData = DigitalTrans.formatData(position) + isOPenStr + DigitalTrans.formatData(hour) + DigitalTrans.formatData(minute) + weekStr + "000000";
        String command = DigitalTrans.getODMCommand("23", bData);
        mWriteCommand.sendHexString(command);
    }

    @Override
    public void sendCallOrSmsInToBLE(String number, int type, String contactName, String smsContent) {
        // Type 2 sends a call with number and name. Type 3 sends a message as category 1, prefixed
        // with "name: " when a contact name is present. Any other type sends nothing.
        if (type == 2) {
            mWriteCommand.sendCallInfo(number, contactName);
        } else if (type == 3) {
            if (!TextUtils.isEmpty(contactName)) {
                smsContent = contactName + ": " + smsContent;
            }
            mWriteCommand.notifyMessage(1, smsContent);
        }
    }

    @Override
    public void sendQQWeChatTypeCommand(int appCode, String content) {
        // Maps the app code to the band's message category, e.g. appCode 39 gives 4 and appCode 12
        // gives 9. Any code not listed, negative ones included, falls through to 14.
        int code = 0;
        if (appCode == 0)
            code = 2;
        else if (appCode == 1)
            code = 3;
        else if (appCode == 39)
            code = 4;
        else if (appCode == 6)
            code = 5;
        else if (appCode == 8)
            code = 6;
        else if (appCode == 13)
            code = 8;
        else if (appCode == 7)
            code = 7;
        else if (appCode == 12)
            code = 9;
        else if (appCode == 10)
            code = 10;
        else if (appCode == 9)
            code = 11;
        else if (appCode == 17)
            code = 12;
        else if (appCode == 18)
            code = 13;
        else
            code = 14;
        mWriteCommand.notifyMessage(code, content);
    }


    @Override
    public void refreshBleServiceUUID() {
        mBluetoothLeService.setFamily("WINNER");
    }

    @Override
    public void OnConnetionStateResult(boolean isConnected, int result) {
        System.out.println("----------data: " + result);

        // Status 19: the result is forwarded, then the sync timeout, the mark-check timer, the
        // version timer and the disposable field are stopped and haveSend90 is cleared, so no
        // pending timer fires after the link is gone.
        if (result == 19) {
            mIDataCallback.onResult(null, true, 19);
            mDataProcessing.cancelTimeOut();
            haveSend90 = false;
            cancelMarkCheck();
            if (readVersionDisposable != null && !readVersionDisposable.isDisposed()) readVersionDisposable.dispose();

            if (disposable != null && !disposable.isDisposed()) disposable.dispose();
        } else if (result == 20) {
            mIDataCallback.onResult(null, true, 20);

            mIDataCallback.onResult(1, true, 501);
            MyApplication.syncing = true;
            WriteStreamAppend.append(TAG, " CONNECTED_MSG ... isSyncing ==true ");
            LogUtil.d(TAG, " CONNECTED_MSG ... isSyncing ==true ");
            syncBaseConfig();
        } else if (result == 21) {
            mIDataCallback.onResult(null, true, 21);
        }
    }

    @Override
    public void onHeartRateChange(int heartRate, int status) {
        // Stored so that stopRateTest can send the last reading back.
        heart = heartRate;
        mIRealDataSubject.heartRateChanged(heartRate, status);
    }

    @Override
    public void onStepChange(int step, float distance, int calories) {
        if (mIRealDataSubject != null) {
            mIRealDataSubject.stepChanged(step, distance, calories, true);
        }
    }

    void getSportInfo(int index) {
        AppArgs.getInstance(mContext).setSyncState(1);
        LogUtil.d(TAG, " 得到getSportInfo dayOffset == " + index);
        // Sets sync state 1 first; status 1 replies are dropped unless the state is still 1, so a
        // later stage is not pulled back into step sync. The day offset comes from
        // TimeUtil.dayOffsetHex, and the rest of the payload is fixed.
        String bData = TimeUtil.dayOffsetHex(index + "") + "0f 00 96 00 00 00 00 00 00 00 00 00 00";
        String data = DigitalTrans.getODMCommand("54", bData.replaceAll(" ", ""));
        mWriteCommand.sendHexString(data);
    }

    void getCalAndInfo(int index) {
        LogUtil.d(TAG, " 得到getCalAndInfo  dayOffset == " + index);
        // Uses the Znsb framing with command "0a"; status 2 asks for day 0, and status 7 passes
        // the next offset.
        String bData = TimeUtil.dayOffsetHex(index + "") + "0000 00 00 00 00 00 00 00 00 00 00 00";
        String data = DigitalTrans.getZnsbCommand("0a", bData.replaceAll(" ", ""));
        mWriteCommand.sendHexString(data);
    }

    void getSleepInfo(int index) {
        AppArgs.getInstance(mContext).setSyncState(2);
        LogUtil.d(TAG, " 得到getSleepInfo dayOffset == " + index);
        String sCode = AppArgs.getInstance(HardSdk.getInstance().getContext()).getFactoryTestCode();
        // Sets sync state 2, which status 4 needs before heart sync can start. When the stored
        // factory test code equals the literal shown, command "64" with zero padding is sent;
        // otherwise command "55" goes out with the same fixed tail as getSportInfo.
        if ("676565".equals(sCode)) {
            String bData = TimeUtil.dayOffsetHex(index + "") + "00 00 00 00 00 00 00 00 00 00 00 00 00";
            String data = DigitalTrans.getZnsbCommand("64", bData.replaceAll(" ", ""));
            mWriteCommand.sendHexString(data);

        } else {
            String bData = TimeUtil.dayOffsetHex(index + "") + "0f 00 96 00 00 00 00 00 00 00 00 00 00";
            String data = DigitalTrans.getZnsbCommand("55", bData.replaceAll(" ", ""));
            mWriteCommand.sendHexString(data);
        }
    }

    void getActualSportInfo() {
        // Always asks for day offset 0, with command "48".
        String bData = TimeUtil.dayOffsetHex("0") + "0000 00 00 00 00 00 00 00 00 00 00 00";
        String data = DigitalTrans.getZnsbCommand("48", bData.replaceAll(" ", ""));
        mWriteCommand.sendHexString(data);
    }

    void getExciseInfo() {
        // Sets sync state 4, which status 199 needs. The start time is the last exercise time
        // stored for this band's MAC address. It follows the fixed header and the output of
        // getAfterCrcData and is written as an ODM2 frame, not through getODMCommand.
        AppArgs.getInstance(mContext).setSyncState(4);
        String timeWds = MySharedPf.getInstance(HardSdk.getInstance().getContext()).getExerciseTime(AppArgs.getInstance(HardSdk.getInstance().getContext()).getDeviceMacAddress());
        LogUtil.d(TAG, " 获取锻炼 旧信息 时间 ：" + timeWds);
        String data = "bc410400" + DigitalTrans.getAfterCrcData(timeWds) + timeWds;
        mWriteCommand.sendOdm2HexString(data);
        LogUtil.d(TAG, " 获取锻炼 信息：" + data);
    }

    String lastSyncExerciseTime = "";

    void getDetailExciseInfo(int index, String timeWds) {
        // Keeps the timestamp in lastSyncExerciseTime and also stores it as the exercise start in
        // preferences. The per-MAC exercise time moves to lastSyncExerciseTime only when the whole
        // list finishes (status 503 after the last entry, or status 199). The payload is the index
        // in hex followed by the timestamp.
        lastSyncExerciseTime = timeWds;
        mySharedPf.setExerciseStart(lastSyncExerciseTime);
        String value = DigitalTrans.algorismToHEXString(index) + lastSyncExerciseTime;
        String data = "bc430500" + DigitalTrans.getAfterCrcData(value) + value;
        mWriteCommand.sendOdm2HexString(data);
        LogUtil.d(TAG, " 详细锻炼：" + timeWds);
        WriteStreamAppend.append(TAG, " 拿取 最新锻炼 时间：" + timeWds);
    }

    int lastHeart = 0;
    int heartGapDay = 0;

    void getHeart(String str) {
        AppArgs.getInstance(mContext).setSyncState(3);
        String timeStamp = "";
        // A gap of 0 uses the current time. Any other gap uses 23:59:59 of the day given by
        // heartGapDay. Both are epoch seconds plus the zone offset from getZoneOffsetSeconds, then
        // passed through reverseHexHighTwoLow.
        if (heartGapDay == 0) {
            timeStamp = DigitalTrans.reverseHexHighTwoLow(DigitalTrans.algorismToHEXString(System.currentTimeMillis() / 1000 + getZoneOffsetSeconds()));
        } else {
            String time = TimeUtil.daysBefore(TimeUtil.today(), heartGapDay) + " 23:59:59";
            LogUtil.d(TAG, " 前几天 心率时间戳。。。" + heartGapDay + " 时间：" + time);
            try {
                timeStamp = DigitalTrans.algorismToHEXString(TimeUtil.toMillis(time) / 1000 + getZoneOffsetSeconds());
                timeStamp = DigitalTrans.reverseHexHighTwoLow(timeStamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        LogUtil.d(TAG, " 获取心率时间戳：" + timeStamp);
        // The reversed timestamp is followed by zero padding, spaces removed, and sent as command
        // "15".
        String data = DigitalTrans.getODMCommand("15", (timeStamp + " 00 00 00 00 00 00 00 00 0000").replaceAll(" ", ""));
        mWriteCommand.sendHexString(data);
        // Counted down after every request. Status 14 keeps asking while it is 0 or more, and
        // finishes heart sync once it reaches -1.
        heartGapDay--;
    }

    /**
     * Turns the zone offset text into seconds by splitting at the sign and then at ":". "+08:00"
     * gives 8*3600 = 28800, and "-05:30" gives -(5*3600 + 30*60) = -19800. Text with neither sign
     * gives 0, and '+' is tested first.
     */
    public long getZoneOffsetSeconds() {
        String zoneOffset = TimeUtil.zoneOffset();
        System.out.println(zoneOffset);
        long gapSecond = 0;
        if (zoneOffset.contains("+")) {
            String[] splic = zoneOffset.split("\\+");
            String[] timer = splic[1].split(":");
            gapSecond = Integer.valueOf(timer[0]) * 60 * 60 + Integer.valueOf(timer[1]) * 60;
        } else if (zoneOffset.contains("-")) {
            String[] splic = zoneOffset.split("\\-");
            String[] timer = splic[1].split(":");
            gapSecond = -(Integer.valueOf(timer[0]) * 60 * 60 + Integer.valueOf(timer[1]) * 60);
        }
        WriteStreamAppend.append(TAG, "zone:" + zoneOffset + " gapSecond:" + gapSecond);
        return gapSecond;
    }

    int timeIndex = 0;

    private void syncBaseConfig() {
        // Sends "62", switches to high speed, then sends command "04" and sets fromBaseConfig so
        // that syncAllStepData will not repeat the first two. Step 1 runs directly; every later
        // step waits for a reply, and the timeout is started last.
        HardSdk.getInstance().writeOdmCommand(DigitalTrans.getODMCommand("62", "0000000000000000000000000000"));
        if (mBluetoothLeService != null) mBluetoothLeService.setHighSpeed(true);
        fromBaseConfig = true;
        String data = DigitalTrans.getODMCommand("04", "0200000000000000000000000000");
        mWriteCommand.sendHexString(data);

        mIDataCallback.onResult(null, true, 56);
        mIDataCallback.onResult(1, true, 501);
        WriteStreamAppend.append(TAG, " 同步 基础配置 进度 %1");
        nextSyncState = 1;
        setNextSyncState(nextSyncState);
        mDataProcessing.startTimeOut();
    }

    Disposable readVersionDisposable;

    int currentExciseIndex = 0;//当前锻炼信息条数索引
    List<OdmIndexInfo> odmIndexInfoList = new ArrayList<>();

    private void setNextSyncState(int type) {
        LogUtil.d(TAG, " 同步状态 setNextSyncState: " + type);
        WriteStreamAppend.append(TAG, " 同步状态：setNextSyncState: " + type);
        // Steps: 1 sends "57"; 2 reads the version on a timer; 3 sends "b0"; 4 skips straight to
        // 5; 5 sends time and language; 6 sends the user profile; 7 and 8 send "5e" and "60"; 9
        // and 10 read alarms and drink reminders one entry at a time; 11 reads the target. The
        // increment at the end points nextSyncState at the following step, which a reply handler
        // then runs.
        switch (type) {
            case 1:
                String data = DigitalTrans.getODMCommand("57", "0000000000000000000000000000");
                mWriteCommand.sendHexString(data);
                break;
            case 2:
                if (readVersionDisposable != null && !readVersionDisposable.isDisposed()) readVersionDisposable.dispose();
                // read the version twice, then move on to the next step
                readVersionDisposable = Flowable.interval(100, 800, TimeUnit.MILLISECONDS)
                        .take(3)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(flo -> {
                            // Items 0, 1 and 2 arrive at about 100, 900 and 1700 ms. Items 0 and 1
                            // query the version and item 2 advances. Status 351 disposes this
                            // timer and advances early; the items are handled on the main thread,
                            // where the replies arrive, so none is handled after that.
                            LogUtil.d(TAG, " 读取版本：" + flo);
                            if (flo == 2) {
                                setNextSyncState(++nextSyncState);
                            } else queryDeviceVesion();

                        });

                // Returns before the final increment, so nextSyncState stays 2 while the timer
                // runs. The timer's last item, or status 351, raises it to 3 and runs step 3, and
                // step 3's own increment leaves it at 4.
                return;
            case 3:
                mWriteCommand.sendHexString(DigitalTrans.getODMCommand("b0", "0300000000000000000000000000"));

                break;
            case 4:

                // Raises nextSyncState to 5 and runs step 5 in place. Step 5's increment leaves it
                // at 6, and this return skips a second increment.
                setNextSyncState(++nextSyncState);
                return;
            case 5:
                setTimeAndClock();
                break;
            case 6:
                changeMetric(deviceOtherInfoManager.isMetric());
                break;
            case 7:
                String tempSettingQuery = DigitalTrans.reverseHexHighTwoLow(DigitalTrans.algorismToHEXString(-1, 8));
                data = DigitalTrans.getODMCommand("5e", tempSettingQuery + "00000000000000000000");
                writeCommand(data);
                break;
            case 8:

                data = DigitalTrans.getODMCommand("60", "ffff000000000000000000000000");
                writeCommand(data);

                break;
            case 9:
                mIDataCallback.onResult(2, true, 501);
                // Both indexes go to -1 before the alarms are read back. readClock(0) starts a
                // chain in status 309 that reads entries 0 to 4 and then runs step 10.
                clockIndex = -1;
                drinkIndex = -1;

                readClock(0);
                break;
            case 10:
                readDrink(0);
                break;
            case 11:
                mIDataCallback.onResult(3, true, 501);
                readTarget();
                break;
        }
        nextSyncState++;
    }

    int clockIndex = -1;
    int drinkIndex = -1;

    /**
     * Uploads one alarm per call. With clockIndex -1, the "ff" form of command "23" is sent;
     * otherwise the entry at clockIndex in ClockManager's stored list goes through setAlarmClcok,
     * its "HH:mm" time split into hour and minute. The index rises after each send, and once it
     * reaches the list size, status 74 is reported and nothing is sent. The 30 ms sleep blocks the
     * calling thread.
     */
    public void syncClock() {
        AppArgs.getInstance(HardSdk.getInstance().getContext()).setSyncState(9);
        clockManager = ClockManager.getInstance(mContext);
        List<Clock> clocks = clockManager.getLocalAlarmInfo("ODM");
        LogUtil.d(TAG, " clockList: " + clocks.size() + " clockIndex: " + clockIndex);
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (clockIndex == -1) {
            mWriteCommand.sendHexString(DigitalTrans.getODMCommand("23", "ff00000000000000000000000000"));
        } else if (clockIndex < clocks.size()) {
            Clock clock = clocks.get(clockIndex);
            String time = clock.getTime();
            setAlarmClcok(clock.serial, (byte) clock.repeat,
                    Integer.valueOf(time.split(":")[0]), Integer.valueOf(time.split(":")[1]), clock.isEnable);
        } else {
            mIDataCallback.onResult(null, true, 74);
            return;
        }
        clockIndex++;

    }

    /**
     * drinkIndex is raised before use, so after setDrinkWater(List) has sent entry 0, this call
     * sends entry 1. Each entry's "HH:mm" time becomes minutes ("07:30" gives 450), and every
     * entry uses the weekly repeat from DrinkManager. Past the end, status 89 goes to the callback
     * instead.
     */
    public void syncDrink() {
        drinkIndex++;
        DrinkManager instance = DrinkManager.getInstance(mContext);
        List<Drink> drinks = instance.getLocalDrinkInfo(mContext, "ODM");

        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (drinkIndex < drinks.size()) {
            Drink drink = drinks.get(drinkIndex);
            String time = drink.getTime();
            setDrinkWater(drink.serial, drink.isEnable,
                    Integer.valueOf(time.split(":")[0]) * 60 + Integer.valueOf(time.split(":")[1]), instance.getWeekDrinkRepeat());
        } else {
            mIDataCallback.onResult(null, true, 89);
        }
    }

    @Override
    public void onResult(Object content, boolean bSuccess, int status) {
        // The base class sees every status first; the switch then advances whichever chain the
        // status belongs to. Several cases first check the AppArgs sync state, so a reply that
        // arrives after its stage has ended is ignored.
        super.onResult(content, bSuccess, status);
        switch (status) {
            case 1:
                // content is the next day offset as an Integer, and getSportInfo keeps sync state
                // 1.
                if (1 != AppArgs.getInstance(mContext).getSyncState())
                    return;
                getSportInfo((int) content);
                mIDataCallback.onResult(25, true, 501);
                WriteStreamAppend.append(TAG, "OdmSdk 同步 了 25%。。。。");
                break;
            case 2:
                mIDataCallback.onResult(null, true, 2);
                getCalAndInfo(0);

                mIDataCallback.onResult(40, true, 501);
                WriteStreamAppend.append(TAG, "OdmSdk 同步 了 40%。。。。");
                break;
            case 3:
                mIDataCallback.onResult(60, true, 501);
                WriteStreamAppend.append(TAG, "OdmSdk 同步 了 60%。。。。开始获取睡眠");
                try {
                    // Sleep is read back 6 days when the step sync date is more than one day old,
                    // otherwise 1 day, and resetSleepStatus gets the same count. If the date
                    // cannot be parsed, no sleep request is sent.
                    int gapDay = Math.abs(DateUtils.daysBetween(TimeUtil.today(), mySharedPf.getStepSyncDate()));
                    if (gapDay > 1) {
                        mDataProcessing.resetSleepStatus(6);
                        getSleepInfo(6);
                    } else {
                        mDataProcessing.resetSleepStatus(1);
                        getSleepInfo(1);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                if (2 != AppArgs.getInstance(mContext).getSyncState())
                    return;
                // Starts heart sync with heartGapDay as computed in syncAllStepData.
                getHeart("");
                break;
            case 6:
                // Only the reply to setTimeAndClock, which sets sync state 0, advances the base
                // configuration here.
                if (AppArgs.getInstance(mContext).getSyncState() != 0)
                    return;
                setNextSyncState(nextSyncState);
                break;
            case 7:
                getCalAndInfo((int) content);
                break;
            case 8:
                getSleepInfo((int) content);
                break;
            case 135:
            case 138:
            case 140:
            case 141:
                mIDataCallback.onResult(content, true, status);
                break;
            case 199:
                // Only in sync state 4: stores lastSyncExerciseTime for this MAC when one was set,
                // then finishes through status 330.
                if (AppArgs.getInstance(mContext).getSyncState() != 4)
                    break;
                if (!TextUtils.isEmpty(lastSyncExerciseTime)) {
                    MySharedPf.getInstance(HardSdk.getInstance().getContext()).setExerciseTime(AppArgs.getInstance(HardSdk.getInstance().getContext()).getDeviceMacAddress(), lastSyncExerciseTime);
                }
                onResult(null, true, 330);

                WriteStreamAppend.append(TAG, "OdmSdk 锻炼同步完成。。。。");
                break;
            case 200:
                mIDataCallback.onResult(null, true, 200);
                break;
            case 305:
                mWriteCommand.sendHexString(DigitalTrans.getODMCommand("06", "0100000000000000000000000000"));
                break;
            case 306:
                String str = (String) content;
                String wristOnOff = "";
                String wristLeft = "";
                // content is hex text. A first pair of "01" turns wrist-raise on and a second pair
                // of "01" selects the left hand; any other value means off or right. After both
                // are stored, the data sync starts.
                if (str.substring(0, 2).equals("01")) {
                    wristOnOff = "翻腕 开：";
                    deviceOtherInfoManager.setEnableOdmWrist(true);
                } else {
                    wristOnOff = "翻腕 关：";
                    deviceOtherInfoManager.setEnableOdmWrist(false);
                }

                if (str.substring(2, 4).equals("01")) {
                    wristLeft = "左手";
                    deviceOtherInfoManager.setOdmLeftWrist(true);
                } else {
                    wristLeft = "右手";
                    deviceOtherInfoManager.setOdmLeftWrist(false);
                }
                LogUtil.d(TAG, " 翻腕：" + str);
                WriteStreamAppend.append(TAG, "翻腕：" + wristOnOff + " " + wristLeft);
                mIDataCallback.onResult(null, true, 306);
                syncAllStepData();

                break;
            case 14:
                if (3 != AppArgs.getInstance(mContext).getSyncState())
                    return;
                // Still in heart sync (state 3): the next day is requested while heartGapDay is 0
                // or more. At -1 the heart date is saved, progress 75 and status 199 go out, the
                // sync state becomes -1 and startSyncConfig runs its timed sequence. The data
                // chain then moves to status 330 when SyncUtil is sending, and otherwise to
                // temperatures or exercises.
                if (heartGapDay >= 0) {
                    getHeart("");
                } else {
                    MySharedPf.getInstance(mContext).setHeartSyncDate(TimeUtil.today());

                    mIDataCallback.onResult(75, true, 501);
                    mIDataCallback.onResult(null, true, 199);
                    AppArgs.getInstance(mContext).setSyncState(-1);
                    startSyncConfig();
                    WriteStreamAppend.append(TAG, "OdmSdk 同步 了 75%。。。。 下拉锻炼数据");
                    if (SyncUtil.getInstance(mContext).isSending()) {
                        onResult(null, true, 330);
                    } else {
                        // Bands that support wrist temperature are asked from midnight up to 2
                        // days back (the gap clamped to 2), in epoch seconds passed through
                        // reverseHexHighTwoLow; statuses 203 and 202 carry that chain on. Other
                        // bands go straight to exercise sync.
                        if (FunctionUiUtils.isSupportWristTemperature(HardSdk.getInstance().getContext(), AppArgs.getInstance(HardSdk.getInstance().getContext()).getRealDeviceType())) {
                            try {
                                int gapDay = Math.abs(DateUtils.daysBetween(TimeUtil.today(), MySharedPf.getInstance(HardSdk.getInstance().getContext()).getWristTempSyncDate()));
                                if (gapDay > 2) gapDay = 2;
                                LogUtil.d(TAG, " 总共获取腕温天数：" + gapDay);
                                getWanWen(DigitalTrans.reverseHexHighTwoLow(DigitalTrans.algorismToHEXString(
                                        TimeUtil.toEpochSeconds(TimeUtil.daysBefore(TimeUtil.today(), gapDay) + " 00:00:00"))));

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else
                            getExciseInfo();
                    }
                }
                break;
            case 39:
                mIDataCallback.onResult(null, true, 39);
                break;
            // Picture transfer finished: the speed returns to low and SyncUtil is cleared. Status
            // 114 below, the start of a transfer, sets high speed.
            case 111:
                mIDataCallback.onResult(null, bSuccess, status);
                if (mBluetoothLeService != null) mBluetoothLeService.setHighSpeed(false);
                SyncUtil.getInstance(mContext).clear();
                WriteStreamAppend.append(TAG, "PIC_TRANSF_FINISH 完成... ");
                break;
            case 113:
                mIDataCallback.onResult(null, bSuccess, 113);
                break;
            case 114:
                LogUtil.d(TAG, " PIC_TRANSF_START...");
                mIDataCallback.onResult(content, bSuccess, 114);
                WriteStreamAppend.append(TAG, "PIC_TRANSF_START  ... ");
                if (mBluetoothLeService != null) mBluetoothLeService.setHighSpeed(true);
                break;
            case 115:
                mIDataCallback.onResult(content, true, status);
                // Forwards the content and also runs the pending base-configuration step.
                setNextSyncState(nextSyncState);
                break;
            case 116:
                mIDataCallback.onResult(content, bSuccess, 116);
                break;
            case 117:
            case 120:
            case 207:
                mIDataCallback.onResult(content, true, status);
                break;

            case 302: {
                LogUtil.d(TAG, " 熄屏时长：" + content);
                String value = (String) content;
                // content is hex text for the screen-off time; once it is stored, command "26" is
                // sent.
                deviceOtherInfoManager.setLightScreenTime(DigitalTrans.hexStringToAlgorism(value));
                String data = DigitalTrans.getODMCommand("26", "0000000000000000000000000000");
                mWriteCommand.sendHexString(data);
                break;
            }
            case 303: {
                String value2 = (String) content;
                int startHour = Integer.valueOf(value2.substring(0, 2));
                int startMin = Integer.valueOf(value2.substring(2, 4));

                int endHour = Integer.valueOf(value2.substring(4, 6));
                int endMin = Integer.valueOf(value2.substring(6, 8));

                deviceOtherInfoManager.setLongSitStartTime(startHour * 60 + startMin);
                deviceOtherInfoManager.setLongSitEndTime(endHour * 60 + endMin);

                // content is decimal text: start hour and minute, end hour and minute, then one
                // hex byte of weekdays and one hex byte of minutes. A start of 0830 gives 8*60+30
                // = 510.
                String repeatStr = DigitalTrans.hexStringToBinary(value2.substring(8, 10));

                // Positions 1 to 6 of the byte's binary text have the weights 32 down to 1, and
                // position 7 (the last) has 64; position 0 is not read. For "01000001" the weights
                // are 32 and 64, so repeat is 96 and the reminder is marked on; only a repeat of 0
                // marks it off.
                int a = (repeatStr.substring(6, 7).equals("1") ? 1 : 0) * 1;
                int b = (repeatStr.substring(5, 6).equals("1") ? 1 : 0) * 2;
                int c = (repeatStr.substring(4, 5).equals("1") ? 1 : 0) * 4;
                int d = (repeatStr.substring(3, 4).equals("1") ? 1 : 0) * 8;
                int e = (repeatStr.substring(2, 3).equals("1") ? 1 : 0) * 16;
                int f = (repeatStr.substring(1, 2).equals("1") ? 1 : 0) * 32;
                int g = (repeatStr.substring(7, 8).equals("1") ? 1 : 0) * 64;
                int repeat = a + b + c + d + e + f + g;
                if (repeat > 0) {
                    deviceOtherInfoManager.setLongSitRemind(true);
                } else {
                    deviceOtherInfoManager.setLongSitRemind(false);
                }
                deviceOtherInfoManager.setLongSitRepeat(repeat);

                int minutes = DigitalTrans.hexStringToAlgorism(value2.substring(10, 12));
                deviceOtherInfoManager.setLongSitTime(minutes);

                LogUtil.d(TAG, " 久坐   repeat: " + repeatStr + " 重复周期：" + repeat + " time: " + minutes
                        + " sttime: " + deviceOtherInfoManager.getLongSitStartTime() + " edtime: " + deviceOtherInfoManager.getLongSitEndTime());
                WriteStreamAppend.append(TAG, " 久坐   repeat: " + repeatStr + " 重复周期：" + repeat + " time: " + minutes
                        + " sttime: " + deviceOtherInfoManager.getLongSitStartTime() + " edtime: " + deviceOtherInfoManager.getLongSitEndTime());

                String data1 = DigitalTrans.getODMCommand("19", "0101000000000000000000000000");
                mWriteCommand.sendHexString(data1);
                break;
            }
            case 309: {
                String clockInfo = (String) content;
                // content is an alarm entry: serial, on flag, hour and minute as decimal text,
                // then 14 weekday digits. The serial read from content is only logged; the stored
                // Clock takes clockSerios, the index that readClock asked for.
                int clockSerious = DigitalTrans.hexStringToAlgorism((clockInfo.substring(0, 2)));

                boolean clockIsOpen = clockInfo.substring(2, 4).equals("01");
                int hour1 = Integer.valueOf(clockInfo.substring(4, 6));
                int minute1 = Integer.valueOf(clockInfo.substring(6, 8));
                String timeStr = TimeUtil.twoDigits(hour1) + ":" + TimeUtil.twoDigits(minute1);
                String cycleStr = clockInfo.substring(8, 22);
                // Decodes the weekday pairs back into a mask, undoing the rotation in
                // setAlarmClcok: the first pair weighs 64 and the next six weigh 1 to 32. "01" in
                // the first and second pairs gives 64 + 1 = 65.
                int a = (cycleStr.substring(0, 2).equals("01") ? 1 : 0) * 64;

                int b = (cycleStr.substring(2, 4).equals("01") ? 1 : 0) * 1;
                int c = (cycleStr.substring(4, 6).equals("01") ? 1 : 0) * 2;
                int d = (cycleStr.substring(6, 8).equals("01") ? 1 : 0) * 4;
                int e = (cycleStr.substring(8, 10).equals("01") ? 1 : 0) * 8;
                int f = (cycleStr.substring(10, 12).equals("01") ? 1 : 0) * 16;
                int g = (cycleStr.substring(12, 14).equals("01") ? 1 : 0) * 32;

                int cycle = a + b + c + d + e + f + g;

                LogUtil.d(TAG, " 闹钟 ：" + clockInfo + "  序号：" + clockSerious + " clockTime: " + timeStr + " cycle: " + cycle + " 是否打开：" + clockIsOpen);
                WriteStreamAppend.append(TAG, " 闹钟 ：" + clockInfo + "  序号：" + clockSerious + " clockTime: " + timeStr + " cycle: " + cycle + " 是否打开：" + clockIsOpen);


                Clock clock = new Clock();
                clock.isEnable = clockIsOpen;
                clock.time = timeStr;
                clock.repeat = cycle;
                clock.serial = clockSerios;
                // Index 0 starts a new list, so a repeated read replaces the earlier entries.
                if (clockSerios == 0) clockList = new ArrayList<>();
                clockList.add(clock);

                // Entries 0 to 4 are read one at a time. After index 4 a non-empty list is saved
                // and the next configuration step runs.
                if (clockSerios >= 4) {
                    if (clockList.size() > 0) {
                        clockManager.setClockList(clockList);
                        clockManager.saveAlarmInfo();
                    }
                    setNextSyncState(nextSyncState);
                } else {
                    readClock(clockSerios + 1);
                }
                return;
            }
            case 310: {
                String drinkInfo = (String) content;
                int drinkSerious = DigitalTrans.hexStringToAlgorism((drinkInfo.substring(0, 2)));
                // A serial above 8 stops the drink chain: it is logged, command "08" is sent, and
                // nextSyncState is not advanced here.
                if (drinkSerious > 8) {
                    WriteStreamAppend.append(TAG, "喝水 序号有问题了 serious: " + drinkSerious);
                    writeOdmCommand(DigitalTrans.getODMCommand("08", "0000000000000000000000000000"));
                    return;
                }
                boolean clockIsOpen1 = drinkInfo.substring(2, 4).equals("01");
                int hour2 = Integer.valueOf(drinkInfo.substring(4, 6));
                int minute2 = Integer.valueOf(drinkInfo.substring(6, 8));
                String timeStr1 = TimeUtil.twoDigits(hour2) + ":" + TimeUtil.twoDigits(minute2);
                String cycleStr1 = drinkInfo.substring(8, 22);
                int a1 = (cycleStr1.substring(0, 2).equals("01") ? 1 : 0) * 64;

                int b1 = (cycleStr1.substring(2, 4).equals("01") ? 1 : 0) * 1;
                int c1 = (cycleStr1.substring(4, 6).equals("01") ? 1 : 0) * 2;
                int d1 = (cycleStr1.substring(6, 8).equals("01") ? 1 : 0) * 4;
                int e1 = (cycleStr1.substring(8, 10).equals("01") ? 1 : 0) * 8;
                int f1 = (cycleStr1.substring(10, 12).equals("01") ? 1 : 0) * 16;
                int g1 = (cycleStr1.substring(12, 14).equals("01") ? 1 : 0) * 32;

                int cycle1 = a1 + b1 + c1 + d1 + e1 + f1 + g1;

                LogUtil.d(TAG, " 喝水 ：" + drinkInfo + "  序号：" + drinkSerious + " clockTime: " + timeStr1 + " cycle: " + cycle1 + " 是否打开：" + clockIsOpen1);
                WriteStreamAppend.append(TAG, "喝水序号：" + drinkSerious + " drinkSerios: " + drinkSerios + " clockTime: " + timeStr1 + " cycle: " + cycle1 + " 是否打开：" + clockIsOpen1);

                // Same layout and weekday decoding as status 309, with drinkSerios as the stored
                // serial; index 0 starts a new list.
                Drink drink = new Drink(drinkSerios, timeStr1);
                drink.isEnable = clockIsOpen1;
                drink.time = timeStr1;
                drink.repeat = cycle1;
                if (drinkSerios == 0) drinkList = new ArrayList<>();
                drinkList.add(drink);

                // After index 7, the last entry's weekdays become the shared weekly drink repeat.
                // The list is saved only when it holds more than 7 entries; otherwise
                // DrinkManager's data is reset and then saved.
                if (drinkSerios >= 7) {
                    drinkManager.setWeekDrinkRepeat(cycle1);

                    if (drinkList.size() > 7) {
                        drinkManager.setDrinkList(drinkList);
                        drinkManager.saveDrinkInfo();
                    } else {
                        drinkManager.resetDrinkInfo();
                        drinkManager.saveDrinkInfo();
                    }
                    setNextSyncState(nextSyncState);
                } else {
                    readDrink(drinkSerios + 1);
                }
                return;
            }
            case 313://勿扰
                String a313 = (String) content;
                // content is hex text: an on flag, then start hour, start minute, end hour and end
                // minute as hex bytes, stored as minutes of the day. Command "05" is sent
                // afterwards.
                boolean isOpen = "01".equals((a313).substring(0, 2));
                deviceOtherInfoManager.setDisturbRemind(isOpen);
                int startHour31 = DigitalTrans.hexStringToAlgorism((a313.substring(2, 4)));
                int startMin31 = DigitalTrans.hexStringToAlgorism((a313.substring(4, 6)));
                int endHour31 = DigitalTrans.hexStringToAlgorism((a313.substring(6, 8)));
                int endMin31 = DigitalTrans.hexStringToAlgorism((a313.substring(8, 10)));

                deviceOtherInfoManager.setOdmWuraoStartTime(startHour31 * 60 + startMin31);
                deviceOtherInfoManager.setOdmWuraoEndTime(endHour31 * 60 + endMin31);
                WriteStreamAppend.append(TAG, " 勿扰设置 hout：" + startHour31 + " 开始分钟：" + startMin31 + " 结束开始时间：" + endHour31
                        + " edmin: " + endMin31);
                String dataHR = DigitalTrans.getODMCommand("05", ("0100" + "000000000000000000000000"));
                mWriteCommand.sendHexString(dataHR);
                return;
            case 315:
                mIDataCallback.onResult(content, true, 315);
                break;
            case 316:
                mIDataCallback.onResult(null, true, 316);
                break;
            case 317:
                mIDataCallback.onResult(null, true, 317);
                break;
            case 318:
                mIDataCallback.onResult(content, true, 318);
                break;
            case 319:
                mIDataCallback.onResult(content, true, 319);
                break;
            case 321:
                String temp = (String) content;
                // Eight leading zeros in content mark temperature measuring off, and anything else
                // marks it on; then the pending configuration step runs.
                if (temp.startsWith("00000000")) {
                    deviceOtherInfoManager.setTiwenMeasure(false);
                } else
                    deviceOtherInfoManager.setTiwenMeasure(true);

                LogUtil.d(TAG, " 体温数据：" + temp);

                setNextSyncState(nextSyncState);
                break;
            case 330:
                // Ends a sync, whichever chain reaches it. The timeout is cancelled, the global
                // syncing flag and the sync state are cleared, the callback is told and the dfu
                // state is reset. Then the lost-UI frame and command "63" (paired with the "62"
                // sent at the start) are written and the speed returns to low.
                mDataProcessing.cancelTimeOut();
                MyApplication.syncing = false;
                AppArgs.getInstance(mContext).setSyncState(-1);
                mIDataCallback.onResult(null, true, 330);
                mDataProcessing.resetSyncDfuState();
                checkLostUi();
                HardSdk.getInstance().writeOdmCommand(DigitalTrans.getODMCommand("63", "0000000000000000000000000000"));
                mBluetoothLeService.setHighSpeed(false);
                break;
            case 332://单站锻炼详细
                SyncExerciseDetail detail = (SyncExerciseDetail) content;
                // Adds the current index and the list size to one exercise's detail before
                // forwarding it.
                detail.currentExerciseIndex = currentExciseIndex;
                detail.totleExerciseNum = odmIndexInfoList.size();
                mIDataCallback.onResult(detail, true, 332);
                return;
            case 333:
                mIDataCallback.onResult(null, true, 333);
                return;
            case 334:
                // The first 6 characters are the identifier. When Utils.check91Legal accepts it,
                // the mark-check timer stops, the identifier is stored and status 336 is reported;
                // otherwise the timer keeps running and startMarkCheck's fallback applies.
                String identifier = ((String) content).substring(0, 6);
                mIDataCallback.onResult(null, true, 334);
                if (Utils.check91Legal(identifier)) {
                    cancelMarkCheck();
                    AppArgs.getInstance(mContext).setIdentifier(identifier);
                    onResult(null, true, 336);
                }
                break;
            case 335:
                // Resends command "91" and restarts the 5 second mark check.
                writeOdmCommand(DigitalTrans.getODMCommand("91", "0000000000000000000000000000"));
                startMarkCheck();
                break;
            case 336:
                mIDataCallback.onResult(null, true, 336);
                break;
            case 350:
                setNextSyncState(nextSyncState);
                break;
            case 352:
            case 353:
            case 354:
                setNextSyncState(nextSyncState);
                break;
            case 351:
                // The version reply ends the version timer early and moves on to step 3, as the
                // timer's third item would.
                if (readVersionDisposable != null && !readVersionDisposable.isDisposed()) readVersionDisposable.dispose();
                setNextSyncState(++nextSyncState);
                break;
            case 357:
                mIDataCallback.onResult(content, true, 357);
                mDataProcessing.cancelTimeOut();
                break;
            case 403:
                mIDataCallback.onResult(content, true, status);
                break;
            case 410:
                mIDataCallback.onResult(content, true, status);
                break;
            case 502:
                // content is the band's list of exercise index entries. An empty list ends here,
                // with no detail request. Otherwise the detail for entry 0 is requested, and each
                // status 503 moves on to the next entry.
                odmIndexInfoList = (List) content;
                currentExciseIndex = 0;
                if (odmIndexInfoList.size() == 0) {
                    break;
                }
                getDetailExciseInfo(odmIndexInfoList.get(currentExciseIndex).index, odmIndexInfoList.get(currentExciseIndex).stamp);

                break;
            case 503:
                // After the last entry, the newest exercise time is stored for this MAC and status
                // 330 ends the sync. Otherwise a status 332 with progress 0 announces the next
                // entry before it is requested.
                currentExciseIndex++;
                LogUtil.d(TAG, " 当前锻炼详细索引：" + currentExciseIndex + " odmSize:" + odmIndexInfoList.size());
                if (currentExciseIndex >= odmIndexInfoList.size()) {
                    if (!TextUtils.isEmpty(lastSyncExerciseTime)) {
                        MySharedPf.getInstance(HardSdk.getInstance().getContext()).setExerciseTime(AppArgs.getInstance(HardSdk.getInstance().getContext()).getDeviceMacAddress(), lastSyncExerciseTime);
                    }
                    onResult(null, true, 330);
                    break;
                }
                SyncExerciseDetail exerciseDetail = new SyncExerciseDetail();
                exerciseDetail.currentExerciseIndex = currentExciseIndex;
                exerciseDetail.progress = 0;
                exerciseDetail.totleExerciseNum = odmIndexInfoList.size();
                mIDataCallback.onResult(exerciseDetail, true, 332);
                getDetailExciseInfo(odmIndexInfoList.get(currentExciseIndex).index, odmIndexInfoList.get(currentExciseIndex).stamp);
                break;
            case 515:
                mIDataCallback.onResult(content, true, 515);
                break;
            case 88:
                setWeather();
                break;
            case 89:
                syncDrink();
                break;
            case 90://下拉闹钟
                syncClock();
                break;
            case 122:
                mIDataCallback.onResult(null, true, 122);
                break;
            case 123:
                mIDataCallback.onResult(null, true, 123);
                break;
            case 124:
                mIDataCallback.onResult(null, true, 124);
                break;
            case 202:
                // Wrist temperature is done: its date is saved, and body temperature is requested
                // from midnight up to 2 days back, the gap clamped to 2. If the date cannot be
                // parsed, no request is sent.
                MySharedPf.getInstance(HardSdk.getInstance().getContext()).setWristTempSyncDate(TimeUtil.today());
                try {
                    int gapDay = Math.abs(DateUtils.daysBetween(TimeUtil.today(), MySharedPf.getInstance(HardSdk.getInstance().getContext()).getBodyTempSyncDate()));
                    if (gapDay > 2) gapDay = 2;
                    LogUtil.d(TAG, " 获取体温总天数数据：" + gapDay);

                    getTiWen(DigitalTrans.reverseHexHighTwoLow(DigitalTrans.algorismToHEXString(
                            TimeUtil.toEpochSeconds(TimeUtil.daysBefore(TimeUtil.today(), gapDay) + " 00:00:00"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case 201:
                getTiWen((String) content);
                break;
            case 203:
                getWanWen((String) content);
                break;
            case 204:
                // Body temperature is done: its date is saved and exercise sync begins.
                MySharedPf.getInstance(HardSdk.getInstance().getContext()).setBodyTempSyncDate(TimeUtil.today());
                getExciseInfo();
                break;
            case 300:
                // Ignored only when no sync is running and the result failed. Otherwise it is
                // forwarded and followed by command "16" from readAutoHeartState.
                if (!MyApplication.syncing && !bSuccess)
                    return;
                mIDataCallback.onResult(null, true, status);
                readAutoHeartState();
                break;
            case 301:
                // "01" turns automatic heart testing on and any other content turns it off;
                // command "1f" with first byte "01" is sent afterwards.
                if ("01".equals(content)) {
                    deviceOtherInfoManager.setAutoHeartTest(true);
                } else {
                    deviceOtherInfoManager.setAutoHeartTest(false);
                }
                mWriteCommand.sendHexString(DigitalTrans.getODMCommand("1f", "0100000000000000000000000000"));
                break;
        }
    }

    @Override
    public void onSynchronizingResult(String str, boolean flag, int SyncIndex) {
        // Only SyncIndex 11 is handled, and it is reported as status 56; other indexes are
        // ignored.
        if (SyncIndex == 11) {
            mIDataCallback.onResult(null, true, 56);
            return;
        }
    }

    @Override
    public void onChildBleServiceInitOK() {

        // Every command method writes through mWriteCommand, so this must have run after the
        // Bluetooth service came up; before then those calls throw NullPointerException.
        // WriteCommand's progress and transfer-state callbacks are routed to this object.
        mWriteCommand = new WriteCommand(mBluetoothLeService);
        mWriteCommand.setIFrimProgressCallback(this);
    }

    @Override
    public void sendOffHookCommand() {
        mWriteCommand.sendOffHookCommand();
    }

    @Override
    public void setWristStatus(boolean isOpen) {
    }

    @Override
    public void setWristStatus(boolean isOpen, int startHourF, int endHourF, boolean hand) {
        String handStr = "";
        // The hand byte is "01" when hand is true and "02" when it is false. After the leading
        // "02", "01" opens and "02" closes, all sent as command "05".
        if (!hand) {
            handStr = "02";
        } else {
            handStr = "01";
        }
        if (isOpen) {

            String data = DigitalTrans.getODMCommand("05", "0201" + handStr + "0000000000000000000000");
            mWriteCommand.sendHexString(data);
            WriteStreamAppend.append(TAG, " 翻腕： " + data);

        } else {
            String data = DigitalTrans.getODMCommand("05", "0202" + handStr + "0000000000000000000000");
            mWriteCommand.sendHexString(data);
            WriteStreamAppend.append(TAG, " 翻腕： " + data);
        }
    }

    @Override
    public void setScreenOnTime(int time) {
        String data = "02" + DigitalTrans.algorismToHEXString(time) + "000000000000000000000000";
        data = DigitalTrans.getODMCommand("1f", data);
        mWriteCommand.sendHexString(data);
        WriteStreamAppend.append(TAG, " 亮屏时长： " + time);
    }

    @Override
    public void changePalming(boolean isOpen) {
    }

    @Override
    public void changeAutoHeartRate(boolean isOpen) {
    }

    @Override
    public void changeMetric(boolean isMetric) {
        // Re-sends the whole user profile. Both the metric flag and the 12-hour flag in it come
        // from DeviceOtherInfoManager.
        setClockFormat(deviceOtherInfoManager.is12HourFormat());
    }

    @Override
    public void setClockFormat(boolean is12Hour) {
        // Age is the current year minus the year part of the stored birth text. Height and weight
        // are converted from feet and from pounds when their type is 0; otherwise they are read
        // with the defaults "172" and "60.0".
        int birthY = Integer.valueOf(AppArgs.getInstance(mContext).getString("birth",
                "1995-02-01").split("-")[0]);
        int currentY = Calendar.getInstance().get(Calendar.YEAR);
        int age = currentY - birthY;
        String sex = AppArgs.getInstance(mContext).getString("sex", "男");
        AppArgs appArgs = AppArgs.getInstance(mContext);
        int weightType = appArgs.getInt("weightType", 1);
        int heightType = appArgs.getInt("heightType", 1);
        String height = heightType == 0 ? Utils.feetToCm(appArgs.getString("height"))
                : appArgs.getString("height", "172");
        String weight = weightType == 0 ? Utils.poundToKg(appArgs.getString("weight"))
                : appArgs.getString("weight", "60.0");
        int heightInt = Integer.valueOf(height);
        // Weight keeps only its integer part ("60.9" gives 60); height must be a whole number, or
        // Integer.valueOf throws.
        int weightInt = weight.contains(".") ? Integer.valueOf(weight.split("\\.")[0]) : Integer.valueOf(weight);
        setTimeUnitAndUserProfile(is12Hour, deviceOtherInfoManager.isMetric(),
                sex.equals("男") ? 0 : 1, age, weightInt, heightInt, 140, 70, 180);
    }

    @Override
    public void startSyncConfig() {
        WriteStreamAppend.append(TAG, " startSyncConfig...");
        fromBaseConfig = false;
        mIDataCallback.onResult(90, true, 501);
        // Three items (0, 1 and 2) are each emitted after a 300 ms sleep on an io thread and
        // handled on the main thread. The 1 second timeout fails the stream if any wait between
        // items reaches a second. The error branch then reports status 999 a second later, so
        // status 999 comes either from item 2 or from that branch.
        Flowable.fromIterable(Arrays.asList(0, 1, 2))
                .doOnNext(integer -> SystemClock.sleep(300))
                .subscribeOn(Schedulers.io())
                .timeout(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        a -> {
                            LogUtil.d(TAG, " 值：" + a);
                            WriteStreamAppend.append(TAG, " 同步配置2：" + a);
                            // Item 0 sends the stored metronome value when the device type
                            // supports it; item 1 sends "91" and starts the mark check; item 2
                            // reports status 999.
                            switch (a) {
                                case 0:
                                    if (FunctionUiUtils.isSupportMetronome(mContext, AppArgs.getInstance(mContext).getRealDeviceType()))
                                        setJiePaiqi(AppArgs.getInstance(mContext).getJiepaiqi());
                                    break;
                                case 1:
                                    writeOdmCommand(DigitalTrans.getODMCommand("91",
                                            "0000000000000000000000000000"));
                                    startMarkCheck();
                                    break;
                                case 2:
                                    mIDataCallback.onResult(null, true, 999);
                                    break;
                            }
                        }, error -> {
                            Flowable.timer(1, TimeUnit.SECONDS)
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .subscribe(a -> {
                                        LogUtil.d(TAG, " 超时了。。。");
                                        WriteStreamAppend.append(TAG, " 超时了。。。");
                                        mIDataCallback.onResult(null, true, 999);
                                    });
                        }
                );
    }

    private void cancelMarkCheck() {
        if (markDispose != null && !markDispose.isDisposed()) markDispose.dispose();
    }

    private void setTimeUnitAndUserProfile(boolean is12Hour, boolean isMetric, int sexIndex, int age, int weight, int height,
                                           int stepPerKm, int weightBase, int weightU) {
        String sex = "00";
        if (sexIndex == 0) sex = "00";
        else sex = "01";
        // Profile layout after "02": the 12-hour flag ("01" for 12-hour), the unit flag ("00"
        // metric, "01" otherwise), the three fixed values that setClockFormat passes, the sex byte
        // ("00" for index 0, "01" otherwise), height, weight and age, then zero padding, sent as
        // command "07".
        String profile = "02" + (is12Hour ? "01" : "00") + (isMetric ? "00" : "01") +
                DigitalTrans.algorismToHEXString(stepPerKm) + DigitalTrans.algorismToHEXString(weightBase) +
                DigitalTrans.algorismToHEXString(weightU) + sex +
                DigitalTrans.algorismToHEXString(height) + DigitalTrans.algorismToHEXString(weight) +
                DigitalTrans.algorismToHEXString(age) + "00000000";
        mWriteCommand.sendHexString(DigitalTrans.getODMCommand("07", profile));
    }

    @Override
    public void writeOdmCommand(String value) {
        mWriteCommand.sendHexString(value);
    }

    private String getGoal(int goal) {
        // Goal as 6 hex digits, passed through reverseHexHighTwoLow.
        return DigitalTrans.reverseHexHighTwoLow(DigitalTrans.algorismToHEXString(goal, 6));
    }

    Disposable markDispose;

    @Override
    public void checkLostUi() {
        // Fixed ODM2 frame, written at the end of every sync by status 330.
        mWriteCommand.sendOdm2HexString("bc300000ffff");
    }

    @Override
    public void startBloodTest() {

    }

    @Override
    public void stopBloodTest() {

    }

    @Override
    public void setDistrub(boolean isOpen, boolean allDayOpen, boolean wPeridOpen,
                           boolean isOpen1, int SDMinutes, int edMinutes) {
        // Minutes of the day become hour and minute bytes, so 1350 gives 22 and 30. The on
        // ("0201") or off ("0202") prefix comes from isOpen1, and the result goes out as command
        // "06".
        int stHour = SDMinutes / 60;//0-23
        int stMin = SDMinutes % 60;//0-59

        int edHour = edMinutes / 60;//0-23
        int edMin = edMinutes % 60;//0-59

        String bData = isOpen1 ? "0201" : "0202";
        bData = bData + DigitalTrans.algorismToHEXString(stHour) + DigitalTrans.algorismToHEXString(stMin) + DigitalTrans.algorismToHEXString(edHour) + DigitalTrans.algorismToHEXString(edMin);
        bData = bData + "0000000000000000";
        LogUtil.d(TAG, " 勿扰：" + bData);
        String command = DigitalTrans.getODMCommand("06", bData);
        mWriteCommand.sendHexString(command);
        WriteStreamAppend.append(TAG, " 勿扰： " + command);

    }

    public void setDeviceSwitch(String flagStr, boolean isOpen) {
    }

    @Override
    public void jumpFileUpgrade(int type) {
    }

    @Override
    public void retryFileUpgrade(int type) {
    }

    @Override
    public void openFuncRemind(int index, boolean isOpen) {
    }

    public int getSupportAlarmNum() {
        return 8;
    }

    @Override
    public boolean isVersionAvailable(String version) {
        return false;
    }

    @Override
    public boolean isSupportWristScreen() {
        return true;
    }

    @Override
    public boolean isSupportDisturbMode() {
        return true;
    }

    @Override
    public boolean isSupportWristTimeSetting() {
        return false;
    }

    @Override
    public boolean isSupportChangePalming() {
        return false;
    }

    @Override
    public boolean isSupportTakePhoto() {
        return true;
    }

    @Override
    public boolean isSupportUnLostRemind(String deviceType) {
        return true;
    }

    @Override
    public boolean isSupportBloodPressure(String deviceType) {
        return false;
    }

    @Override
    public boolean isSupportHeartRate(String deviceType) {
        return true;
    }

    @Override
    public boolean isSupportSetSedentarinessTime() {
        return true;
    }

    @Override
    public boolean isSupportFindPhone() {
        return false;
    }

    @Override
    public boolean isSupportFindBand() {
        return true;
    }

    @Override
    public boolean isSupportHeShuiTimeSetting() {
        return false;
    }

    @Override
    public int getAlarmNum() {
        return 0;
    }

    @Override
    public void setWeatherList(List<Weather> weatherList) {

        // Lists with fewer than 5 entries are logged and dropped. Otherwise the index goes to -1
        // and setWeather sends entry 0; each status 88 reply sends the next one.
        if (weatherList.size() < 5) {
            LogUtil.d(TAG, "表盘列表：" + weatherList.size());
            return;
        }
        weatherIndex = -1;
        this.weatherList = weatherList;
        setWeather();
    }

    int weatherIndex = -1;
    List<Weather> weatherList;

    private void setWeather() {
        // No weather is sent while a sync is running (MyApplication.syncing).
        if (MyApplication.syncing) return;
        // While a sync runs, the index is not raised, so the entry stays pending. After the last
        // entry, further status 88 replies send nothing. Each entry's date becomes midnight in
        // epoch seconds, passed through reverseHexHighTwoLow.
        weatherIndex++;
        if (weatherList == null || weatherIndex >= weatherList.size() || weatherIndex < 0) return;
        Weather weather = weatherList.get(weatherIndex);
        LogUtil.d(TAG, "天气 预报值：" + weatherIndex + " 序号：" + weather.serial);

        String timeStr = DigitalTrans.reverseHexHighTwoLow(DigitalTrans.algorismToHEXString(
                TimeUtil.toEpochSeconds(weather.time + " 00:00:00")));
        // Low and high keep only the last two hex digits from algorismToHEXString, one byte each;
        // humidity is sent as algorismToHEXString returns it.
        String lowHex = DigitalTrans.algorismToHEXString((int) weather.low);
        String lowStr = lowHex.substring(lowHex.length() - 2, lowHex.length());
        String highHex = DigitalTrans.algorismToHEXString((int) weather.high);
        String highStr = highHex.substring(highHex.length() - 2, highHex.length());
        String data = DigitalTrans.formatData(weather.serial) + timeStr
                + DigitalTrans.formatData(weather.type) + lowStr + highStr +
                DigitalTrans.algorismToHEXString(weather.shidu) + DigitalTrans.formatData(weather.isDaisan)
                + "00000000";
        mWriteCommand.sendHexString(DigitalTrans.getODMCommand("1a", data));
    }

    @Override
    public void setWeatherType(boolean isHeSHi, int unitFlag) {
        String flag = "";
        // unitFlag 1 sends "01" and any other value sends "00", after "0201", as command "19".
        if (unitFlag == 1) flag = "01";
        else flag = "00";
        mWriteCommand.sendHexString(DigitalTrans.getODMCommand("19", "0201" + flag + "0000000000000000000000"));
    }

    @Override
    public void onResult(int progressTrans) {
        LogUtil.d(TAG, " ｐｒｏｇｒｅｓｓ：" + progressTrans);
        // File-transfer progress goes out as status 110.
        mIDataCallback.onResult(progressTrans, true, 110);
    }

    @Override
    public void onPicTransState(int state) {
        WriteStreamAppend.append(TAG, "winner  state: " + state);

        // State 0 becomes status 112; 320, 511 and 512 pass through unchanged; any other state is
        // dropped.
        if (state == 0) {
            mIDataCallback.onResult(null, true, 112);
        } else if (state == 320) {
            mIDataCallback.onResult(null, true, 320);
        } else if (state == 511) {
            mIDataCallback.onResult(null, true, 511);
        } else if (state == 512) {
            mIDataCallback.onResult(null, true, 512);
        }
    }

    @Override
    public void writeOdm2Command2(String cmd) {
        mWriteCommand.sendOdm2HexString(cmd);
    }

    @Override
    public void setJiePaiqi(int time) {
        // The metronome value as 4 hex digits passed through reverseHexHighTwoLow, followed by 24
        // zero digits.
        String jiePaiqi = DigitalTrans.reverseHexHighTwoLow(DigitalTrans.algorismToHEXString(time, 4));
        mWriteCommand.sendHexString(DigitalTrans.getODMCommand("77", jiePaiqi + "000000000000000000000000"));
    }

    void sendLanguage(String lan) {
        if (TextUtils.isEmpty(lan))
            lan = Utils.getCurrentLanguage(HardSdk.getInstance().getContext());
        // An empty language falls back to the app's current language, and "zh" is sent as
        // "zh-Hans".
        String language = DigitalTrans.StringToAsciiString("zh".equals(lan) ? "zh-Hans" : lan);
        // Pads the ASCII hex text with "0" up to 28 characters; text of 28 characters or more gets
        // no padding. The frame is written through HardSdk, not mWriteCommand.
        int length = 28 - language.length();
        String padding = "";
        for (int i = 0; i < length; i++) {
            padding = padding + "0";
        }
        String data = DigitalTrans.getODMCommand("58", language + padding);
        LogUtil.d(TAG, " 切换语言：" + data + "  字符串：" + language);
        HardSdk.getInstance().writeOdmCommand(data);
    }

    @Override
    public void startTransGPS(String filePath) {
        // The transfer type and picture state are set before the file is read. An IOException
        // clears the picture state and reports the failure (112).
        mWriteCommand.transFileType = 12;
        AppArgs.getInstance(HardSdk.getInstance().getContext()).setSyncPictureState(12);
        try {
            byte[] data = DigitalTrans.File2String(filePath);
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            mWriteCommand.sendPicFileValidByte(data, fileName);
        } catch (IOException e) {
            e.printStackTrace();
            AppArgs.getInstance(HardSdk.getInstance().getContext()).setSyncPictureState(-1);
            onPicTransState(0);
        }
    }

    @Override
    public void setTempStatus(boolean isOpen, int level) {
        String tempSetting = "";
        // On sends a fixed four-byte setting and off sends zeros, both as command "5e".
        if (isOpen) tempSetting = "2c010000";
        else tempSetting = "00000000";

        mWriteCommand.sendHexString(DigitalTrans.getODMCommand("5e", tempSetting + "00000000000000000000"));
    }

    @Override
    public void setTarget(int target, int index) {
    }

    @Override
    public void readClock(int index) {
        // Stores the requested index in clockSerios; status 309 uses it as the entry's serial and
        // to decide whether to read the next entry.
        clockSerios = index;
        mWriteCommand.sendHexString(DigitalTrans.getODMCommand("24", DigitalTrans.algorismToHEXString(index) + "00000000000000000000000000"));

    }

    @Override
    public void readDrink(int index) {
        // Stores the requested index in drinkSerios, which status 310 uses the same way for drink
        // reminders.
        drinkSerios = index;
        mWriteCommand.sendHexString(DigitalTrans.getODMCommand("28", DigitalTrans.algorismToHEXString(index) + "00000000000000000000000000"));

    }

    /**
     * The index last asked for by readClock and readDrink, and the lists that statuses 309 and 310
     * fill; each list is replaced when index 0 arrives.
     */
    int clockSerios = -1;
    int drinkSerios = -1;
    List<Clock> clockList = new ArrayList<>();
    List<Drink> drinkList = new ArrayList<>();


    private void startMarkCheck() {
        if (markDispose != null && !markDispose.isDisposed()) markDispose.dispose();
        // Waits 5 seconds for status 334 to cancel the check, disposing any earlier timer first so
        // only one is pending. On timeout, if the "90" fallback was already used, the identifier
        // is cleared and status 336 is reported at once. Otherwise "90" is sent, haveSend90 is
        // set, and a second 5 second timer clears the identifier and reports 336 unless something
        // cancels it.
        markDispose = Flowable.timer(5, TimeUnit.SECONDS).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(a -> {
                    WriteStreamAppend.append(TAG, " 启动标记核查超时..." + "haveSend90 " + haveSend90);
                    LogUtil.d(TAG, " 启动标记核查91码超时...haveSend90 " + haveSend90);
                    if (haveSend90) {
                        AppArgs.getInstance(mContext).setIdentifier("");
                        onResult(null, true, 336);
                    } else {
                        if (markDispose != null && !markDispose.isDisposed())
                            markDispose.dispose();

                        haveSend90 = true;
                        String data = DigitalTrans.getODMCommand("90", "ff00000000000000000000000000");
                        writeOdmCommand(data);
                        markDispose = Flowable.timer(5, TimeUnit.SECONDS).
                                observeOn(AndroidSchedulers.mainThread())
                                .subscribe(a2 -> {
                                    AppArgs.getInstance(mContext).setIdentifier("");
                                    LogUtil.d(TAG, " 启动标记核查90发送 码超时了 ..." + "haveSend90 " + haveSend90);
                                    onResult(null, true, 336);

                                });
                    }
                });


    }

    private void readTarget() {
        mWriteCommand.sendHexString(DigitalTrans.getODMCommand("21", "0100000000000000000000000000"));
    }

    void getWanWen(String time) {
        AppArgs.getInstance(mContext).setSyncState(16);
        // Both temperature reads set sync state 16. The time is sent as given, after the fixed
        // header and the output of getAfterCrcData, as an ODM2 frame; getTiWen differs only in its
        // header.
        String data = "bc500400" + DigitalTrans.getAfterCrcData(time) + time;
        LogUtil.d(TAG, " 得到腕温： " + data + " 时间：" + time);
        mWriteCommand.sendOdm2HexString(data);
    }

    void getTiWen(String time) {
        AppArgs.getInstance(mContext).setSyncState(16);
        String data = "bc520400" + DigitalTrans.getAfterCrcData(time) + time;
        LogUtil.d(TAG, " 得到体温： " + data + " 时间：" + time);
        mWriteCommand.sendOdm2HexString(data);
    }


    @Override
    public void setBtTransSpeed(boolean isHight) {
        LogUtil.d(TAG, " 设置传参：" + isHight);
        if (mBluetoothLeService != null) mBluetoothLeService.setHighSpeed(isHight);
    }

    @Override
    public void startTransWatch(List<File> fontList) {
        mDataProcessing.startTransWatch(fontList);
    }

    @Override
    public void endTransWatch() {
        // Writes the fixed end frame before DataProcessing cancels its own transfer state.
        mWriteCommand.sendOdm2HexString("bc330000ffff");
        mDataProcessing.cancelTransWatch();
    }

    @Override
    public void bloodPressureChanged(int pressureH, int pressureL, int heartRate) {
    }

    @Override
    public void noticeRealTimeData() {
    }

    @Override
    public void readBraceletConfig() {

    }

    @Override
    public void startUpdateBLE() {
        mBluetoothLeService.setHighSpeed(true);
        // Switches to high speed, waits 300 ms, then sends readversion.bin from the app's external
        // files folder. Failures inside the try are only printed.
        String filePathString = mContext.getExternalFilesDir("").getPath() + "/readversion.bin";
        try {

            Thread.sleep(300);
            byte[] data = DigitalTrans.File2String(filePathString);
            mWriteCommand.sendFimeWarmByte(data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void cancelUpdateBle() {

    }

    @Override
    public void onSleepChange() {

    }

    @Override
    public void stopVibration() {

    }

    @Override
    public void setTakeMedicineRemind(boolean isOPen, int gapMin, int maxNum, int gapSeconds) {

    }

    @Override
    public void setMeetingRemind(boolean isOPen, int havePreviousOne, int previousMinute, int gapMin, int maxNum, int gapSeconds) {

    }

    @Override
    public String getSupportNoticeFunction() {
        return "1111110000";
    }

    @Override
    public void syncNoticeConfig() {

    }

    @Override
    public void readNoticeConfigFromBand() {
    }

    @Override
    public void setBpSetting(int mode, int value) {
    }

    @Override
    public void readAlarmListFromBand() {
    }

    @Override
    public void sendSedentaryRemindCommand(int startHour, int startMinute, int endHour, int endMinute, boolean isOpen) {
    }

    public void readClock() {

    }

    public void setDrinkWater(int serial, boolean isOpen, int minutes, int repeat) {
        // Same frame layout and weekday encoding as setAlarmClcok, sent as command "27". Minutes
        // of the day are split into hour and minute, so 450 gives 7 and 30.
        int hour = minutes / 60;
        int minute = minutes % 60;
        String weekStr = "";
        if (repeat == 127) {
            weekStr = "01010101010101";
        } else {
            weekStr = DigitalTrans.decimal2binary((repeat << 1) % 0x7F, 7);
            weekStr = new StringBuilder(weekStr).reverse().toString();
            weekStr = weekStr.replaceAll("(.{0})", "$10");
            weekStr = weekStr.substring(0, weekStr.length() - 1);
        }
        String isOpenStr = isOpen ? "01" : "00";
        String data = DigitalTrans.getODMCommand("27", DigitalTrans.formatData(serial) + isOpenStr
                + DigitalTrans.formatData(hour) + DigitalTrans.formatData(minute) + weekStr + "000000");
        mWriteCommand.sendHexString(data);
    }

    @Override
    public void setDrinkWater(List<Drink> drinks) {
        // Sends entry 0 of the given list and sets drinkIndex to 0. syncDrink, run on status 89,
        // goes on from entry 1 of DrinkManager's stored list.
        drinkIndex = 0;
        DrinkManager instance = DrinkManager.getInstance(mContext);
        if (drinkIndex < drinks.size()) {
            Drink drink = drinks.get(drinkIndex);
            String time = drink.getTime();
            setDrinkWater(drink.serial, drink.isEnable,
                    Integer.valueOf(time.split(":")[0]) * 60 + Integer.valueOf(time.split(":")[1]), instance.getWeekDrinkRepeat());
        }
    }

    @Override
    public void unBindUser() {
        // Calls clear on the MySharedPf instance that also holds the sync dates and exercise times
        // this class reads.
        mySharedPf.clear();
    }

    private void readAutoHeartState() {
        String data = DigitalTrans.getODMCommand("16", "0100000000000000000000000000");
        mWriteCommand.sendHexString(data);
    }

    @Override
    public void startAutoHeartTest(boolean isOpen) {
        // Same command "16" that readAutoHeartState sends with first byte "01"; here the first
        // byte is "02", followed by "01" for on or "02" for off.
        String data = DigitalTrans.getODMCommand("16", "02" + (isOpen ? "01" : "02") + "000000000000000000000000");
        mWriteCommand.sendHexString(data);
        WriteStreamAppend.append(TAG, " heart switch： " + isOpen + "  data: " + data);
    }

    String packageSendInfo(String number, String name, int type, int index, boolean isOpen, String title, String content) {
        return "";
    }

    public StepInfo queryOneDayStepInfo(String date) {
        return null;
    }

    public SleepModel querySleepInfo(String startDate, String endDate) {
        return null;
    }

    @Override
    public void syncAllHeartRateData() {
    }

    @Override
    public void syncAllSleepData() {
    }

    @Override
    public void syncBraceletDataToDb() {
    }

    public void syncHeartData(int index) {
    }

}
