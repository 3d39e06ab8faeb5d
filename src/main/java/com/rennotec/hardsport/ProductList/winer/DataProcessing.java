/*
 * Decodes hex-encoded packets from a wearable device into stored health and exercise records and
 * integer result codes sent to an IDataCallback. Each packet is turned into a hex string, two
 * characters per byte. Packets from the command characteristic go to dealWithKeyOper, which
 * branches on the leading bytes. Packets from the second notify characteristic go to
 * dealWithDfuKeyOper, which joins multi-packet transfers until the announced length is reached and
 * then parses exercise, temperature or UI file-list payloads. One instance from getInstance keeps
 * all state between packets: reassembly buffers, day and sleep counters, and the file queues that
 * send one file per device acknowledgement. setDataCallback and setDataReceiveCallBack must be
 * called before data arrives, since the callbacks are used without null checks.
 */
package com.rennotec.hardsport.ProductList.winer;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.rennotec.HeartRateAdditional;
import com.rennotec.hardsport.ProductList.HardSdk;
import com.rennotec.hardsport.ProductList.ModelConfig;
import com.rennotec.hardsport.ProductList.utils.MySharedPf;
import com.rennotec.hardsport.ProductList.utils.SyncUtil;
import com.rennotec.hardsport.ProductList.utils.TimeUtil;
import com.rennotec.hardsport.ProductNeed.Jinterface.IBloodPressureListener;
import com.rennotec.hardsport.ProductNeed.Jinterface.IDataCallback;
import com.rennotec.hardsport.ProductNeed.Jinterface.IDataProcessing;
import com.rennotec.hardsport.ProductNeed.Jinterface.IDataReceiveCallBack;
import com.rennotec.hardsport.ProductNeed.Jinterface.IHeartRateListener;
import com.rennotec.hardsport.ProductNeed.Jinterface.ISleepListener;
import com.rennotec.hardsport.ProductNeed.Jinterface.IStepListener;
import com.rennotec.hardsport.ProductNeed.entity.ExerciseDetailData;
import com.rennotec.hardsport.ProductNeed.entity.ExerciseMode;
import com.rennotec.hardsport.ProductNeed.entity.HeartRateModel;
import com.rennotec.hardsport.ProductNeed.entity.OdmIndexInfo;
import com.rennotec.hardsport.ProductNeed.entity.SleepModel;
import com.rennotec.hardsport.ProductNeed.entity.StepInfos;
import com.rennotec.hardsport.db.SqlHelper;
import com.rennotec.hardsport.entity.BloodOxygen;
import com.rennotec.hardsport.entity.BloodPressure;
import com.rennotec.hardsport.entity.ExerciseData;
import com.rennotec.hardsport.entity.FunctionEntity;
import com.rennotec.hardsport.entity.GPSData;
import com.rennotec.hardsport.entity.LanguageEntity;
import com.rennotec.hardsport.entity.LanguageFile;
import com.rennotec.hardsport.entity.OneMinitueData;
import com.rennotec.hardsport.entity.SyncExerciseDetail;
import com.rennotec.hardsport.entity.TempModel;
import com.rennotec.hardsport.ui.configpage.main.view.FunctionUiUtils;
import com.rennotec.hardsport.utils.AppArgs;
import com.rennotec.hardsport.utils.DateUtils;
import com.rennotec.hardsport.utils.DigitalTrans;
import com.rennotec.hardsport.utils.FileUtil;
import com.rennotec.hardsport.utils.GPSUtil;
import com.rennotec.hardsport.utils.LanguageFileUtils;
import com.rennotec.hardsport.utils.LogUtil;
import com.rennotec.hardsport.utils.NetUtils;
import com.rennotec.hardsport.utils.SportUtil;
import com.rennotec.hardsport.utils.Utils;
import com.rennotec.hardsport.utils.WatchCenterUtil;
import com.rennotec.hardsport.utils.WriteStreamAppend;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class DataProcessing implements IDataProcessing {
    private final String TAG = DataProcessing.class.getSimpleName();
    private IStepListener mIStepListener;
    private ISleepListener mISleepListener;
    private IHeartRateListener mIHeartRateListener;

    private IBloodPressureListener mIBloodPressureListener;
    /**
     * Receives every result code; no method here checks it for null, so a packet arriving before
     * setDataCallback throws NullPointerException.
     */
    private IDataCallback mIDataCallback;
    private static DataProcessing mDataProcessing;
    /**
     * Receives file-transfer calls: onTransFile for each queued file, onTransFirmFile for firmware
     * replies and onReceiveFileCommand for BC31, BC32 and BC33 acknowledgements.
     */
    private IDataReceiveCallBack mDataReceiveCallBack;
    private String bufferData = "";
    /**
     * Subscription of the one-second sync watchdog; startTimeOut disposes and replaces it,
     * cancelTimeOut only disposes it.
     */
    Disposable timeOutDisposable;
    /**
     * Seconds counted since the watchdog started or since the last notification; the UUID overload
     * of processingData sets it back to 0, so the timeout measures silence, not total sync time.
     */
    int timeOutIndex = 0;

    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private DataProcessing() {
    }

    /**
     * Lazily creates the shared instance, testing again inside a lock on the class so two first
     * callers racing here still end up with one object. All parsing state lives in that instance,
     * so every channel must go through it.
     */
    public static DataProcessing getInstance() {
        if (mDataProcessing == null) {
            synchronized (DataProcessing.class) {
                if (mDataProcessing == null) {
                    mDataProcessing = new DataProcessing();
                }
            }
        }
        return mDataProcessing;

    }

    /**
     * Any running watchdog is disposed first, so two timers never increment timeOutIndex together.
     * The interval delivers ticks on the Android main thread, where the callback also runs.
     */
    public void startTimeOut() {
        LogUtil.d(TAG, " 开启 计时器：");
        timeOutIndex = 0;
        if (timeOutDisposable != null && !timeOutDisposable.isDisposed()) {
            timeOutDisposable.dispose();
        }
        timeOutDisposable = Flowable.interval(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    timeOutIndex++;
                    LogUtil.d(TAG, " z同步 timeOutIndex: " + timeOutIndex);
                    // Equality makes 357 fire once per silent stretch: later ticks keep counting
                    // past 30 without reporting, and only a notification resetting the count to 0
                    // allows another report 30 silent seconds later.
                    if (timeOutIndex == 30) {
                        WriteStreamAppend.append(TAG, "  同步超时 timeOutIndex: " + timeOutIndex);
                        mIDataCallback.onResult(null, true, 357);
                    }
                });
    }

    /**
     * Does nothing when no watchdog exists or it is already disposed; the count is left as it is.
     */
    public void cancelTimeOut() {
        LogUtil.d(TAG, " 取消 计时器：");
        if (timeOutDisposable != null && !timeOutDisposable.isDisposed()) {
            timeOutDisposable.dispose();
        }
    }

    /**
     * Empties the reassembly buffer so the next BC header passes the completion check, and sets
     * both file indexes to -1, the value the BC31 branch and sendNextFile treat as no active
     * queue.
     */
    public void resetSyncDfuState() {
        LogUtil.d(TAG, " 重置dfu状态...");
        dfuDatas = "";
        dfuDLen = 0;
        langTextIndex = -1;
        fileIndex = -1;
    }

    @Override
    public void processingData(byte[] value) {
        // This overload does not reset timeOutIndex; only the UUID overload does, before it routes
        // here.
        String data = DigitalTrans.byteArrHexToString(value);
        LogUtil.d(TAG, " 原始数据返回：" + data);
        WriteStreamAppend.append(TAG, "日常命令码接收 : " + data);
        dealWithKeyOper(data);
    }

    @Override
    public void processingData(byte[] value, UUID uuid) {
        // Any notification, on any characteristic, counts as activity for the watchdog.
        timeOutIndex = 0;
        // UUIDs are matched by their string form ignoring case, so any UUID object with the same
        // value selects the branch; an unknown UUID is dropped without a result.
        if (ModelConfig.getInstance().commandNotify.toString().equalsIgnoreCase(uuid.toString())) {
            processingData(value);
        } else if (ModelConfig.getInstance().odm2Notify.toString().equalsIgnoreCase(uuid.toString())) {
            processingDfuData(value);
        } else if (ModelConfig.getInstance().firmwareRevision.toString().equalsIgnoreCase(uuid.toString())) {
            String data = DigitalTrans.byteArrHexToString(value);
            // Decodes the hex back to text, two hex characters per character, before the
            // underscore split.
            String version = DigitalTrans.hexStringToString(data, 2);
            LogUtil.d(TAG, " 2a26原始数据返回：" + data + "假版本 version:" + version);
            // The part before the first underscore is swapped for the stored real device type,
            // e.g. a reported AB_1.0 with real type CD becomes CD_1.0. String.replace swaps every
            // occurrence of that part, and with no underscore the whole version becomes the device
            // type.
            String realVersion = version.replace(version.split("_")[0], AppArgs.getInstance(HardSdk.getInstance().getContext()).getRealDeviceType());
            WriteStreamAppend.append(TAG, " 版本型号：" + realVersion);
            AppArgs.getInstance(HardSdk.getInstance().getContext()).setOdmBraceletVersion(realVersion);
            LogUtil.d(TAG, " 2a26原始数据返回：" + data + " 真版本version:" + realVersion);
            // 351 is reported only after the version is written to AppArgs.
            mIDataCallback.onResult(null, true, 351);

        } else if (ModelConfig.getInstance().hardwareRevision.toString().equalsIgnoreCase(uuid.toString())) {
            String data = DigitalTrans.byteArrHexToString(value);
            String version = DigitalTrans.hexStringToString(data, 2);
            LogUtil.d(TAG, " 2a27原始数据返回：" + data + " 硬件型号:" + version);
            WriteStreamAppend.append(TAG, " 硬件型号1：" + version);
            // The hardware text is stored exactly as decoded, with no substitution, before 352 is
            // reported.
            AppArgs.getInstance(HardSdk.getInstance().getContext()).setHardVersion(version);
            mIDataCallback.onResult(null, true, 352);


        }
    }

    /**
     * Hex text gathered for the transfer in progress; its byte count is length() / 2, which the
     * completion checks compare with dfuDLen.
     */
    String dfuDatas = "";
    /**
     * Payload bytes announced by the current header. A transfer counts as complete when the buffer
     * holds exactly this many bytes, so 0 with an empty buffer is the idle state that lets a new
     * header in.
     */
    int dfuDLen = 0;
    /**
     * First two bytes of the current header, e.g. BC42; the continuation branch uses it to pick
     * the parser once the payload is complete.
     */
    String dfuStart = "";
    /**
     * Count of UI file names announced by the BC30 list; progress is uiSize minus the names still
     * queued, and the value 30 makes the last confirmation call checkLostUi.
     */
    int uiSize;
    /**
     * UI file names still to send; index 0 is the file in flight and is removed when the device
     * confirms it.
     */
    List<String> uiFileNameList = new ArrayList<>();
    /**
     * Value of the final byte of a BC44 payload, read as a plain number.
     */
    int detailSjx = 0;
    /**
     * Value of the byte three bytes before the end of a BC44 payload.
     */
    int gapTime = 0;

    /**
     * Packets starting BC whose second byte is 1 to 6, received while the sync state is 6, go
     * whole to onTransFirmFile and are not buffered. Every other packet, including ones too short
     * to hold a second byte, goes to dealWithDfuKeyOper.
     */
    private void processingDfuData(byte[] value) {
        String data = DigitalTrans.byteArrHexToString(value);
        WriteStreamAppend.append(TAG, "  DFu原始数据返回：" + data);
        // Guards the read of the second byte; a shorter packet skips straight to
        // dealWithDfuKeyOper.
        if (data.length() > 2) {
            int fileTag = DigitalTrans.hexStringToAlgorism(data.substring(2, 4));
            if ((data.substring(0, 2).equals("BC") && fileTag <= 6 && fileTag > 0) && AppArgs.getInstance(HardSdk.getInstance().getContext())
                    .getSyncState() == 6) {
                LogUtil.d(TAG, " DFu 升级包 原始数据返回：" + data);
                mDataReceiveCallBack.onTransFirmFile(data);
                return;
            }
        }

        dealWithDfuKeyOper(data);
    }

    /**
     * Header packets set dfuStart, read the payload length from hex 4-8 through
     * reverseHexHighTwoLow, and take the payload from hex 12 on, after a six-byte header. Fixed
     * acknowledgements (BC31, BC32, BC33, BC41) drive file sending. Any packet matching no branch
     * is treated as a continuation and appended; when the buffer reaches the announced length the
     * handler for dfuStart runs.
     */
    private void dealWithDfuKeyOper(String data) {
        LogUtil.d(TAG, " DFu原始数据返回---：" + data + " dfuDatas.length : " + dfuDatas.length() / 2 + " dfuDlen: "
                + dfuDLen + " 同步状态：" + AppArgs.getInstance(HardSdk.getInstance().getContext()).getSyncState());
        // Exercise headers are accepted only in sync state 4 and only when the previous transfer
        // is complete; a BC42 packet arriving mid-transfer matches no branch and is appended as
        // continuation data instead.
        if ((data.startsWith("BC42") || data.startsWith("BC44") || data.startsWith("BC45"))
                && (dfuDatas.length() / 2 == dfuDLen && AppArgs.getInstance(HardSdk.getInstance().getContext()).getSyncState()
                == 4)) {
            // first packet of an exercise transfer
            dayOffset = 0;
            try {
                // sleepOffset becomes 6 when the DateUtils.daysBetween result for today against the stored
                // MySharedPf value is larger than 1 in size, and 1 otherwise. The 54, 0A and 55
                // branches of dealWithKeyOper use the same test, so change them together. A
                // ParseException leaves sleepOffset unchanged.
                if (Math.abs(DateUtils.daysBetween(TimeUtil.today(), MySharedPf.getInstance(HardSdk.getInstance().getContext()).getStepSyncDate())) > 1) {
                    sleepOffset = 6;
                } else {
                    sleepOffset = 1;
                }
                LogUtil.d(TAG, "dayOffset: " + dayOffset + " sleepOffset: " + sleepOffset + " 上次同步时间：" + MySharedPf.getInstance(HardSdk.getInstance().getContext()).getStepSyncDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Sets the picture sync state and WatchCenterUtil.transterWatchId to -1 for each
            // exercise header, before any of its data is parsed.
            AppArgs.getInstance(HardSdk.getInstance().getContext()).setSyncPictureState(-1);
            WatchCenterUtil.transterWatchId = -1;
            // Stays true until the transfer completes, or until BC41, an empty BC42 or a rejected
            // BC44 ends the exercise sync.
            isSyncExercise = true;
            dfuStart = data.substring(0, 4);
            // Length of the payload in bytes, taken from the two bytes at hex 4-8 after
            // reverseHexHighTwoLow; the first packet's own payload already counts toward it.
            dfuDLen = DigitalTrans.hexStringToAlgorism(
                    DigitalTrans.reverseHexHighTwoLow(data.substring(4, 8)));
            // The first packet's payload starts after the six-byte header, so dfuDatas immediately
            // holds part of the data measured against dfuDLen.
            dfuDatas = data.substring(12, data.length());
            LogUtil.d(TAG, " totalExerciseSum:" + totalExerciseSum + " currentExerciseIndex: " + currentExerciseIndex
                    + " tmpDfu.length: " + dfuDatas.length() / 2 + " dufLen: " + dfuDLen);
            // BC45 carries one chunk of exercise detail, with its chunk number in the first two
            // payload bytes. Chunk 1 replaces exerciseDfuDatas with its whole payload, number
            // included; later chunks append only what follows their number, so only one number
            // stays at the front for dealWithDetailExciseSjxGps to strip.
            if (dfuStart.startsWith("BC45")) {
                currentExerciseIndex = DigitalTrans.hexStringToAlgorism(
                        DigitalTrans.reverseHexHighTwoLow(data.substring(12, 16)));
                if (currentExerciseIndex == 1) {
                    exerciseDfuDatas = dfuDatas;
                } else {
                    exerciseDfuDatas = exerciseDfuDatas + data.substring(16);
                }
                // When the whole chunk fits in this packet, the detail parse runs now against the
                // BC44 item list; no bc46 request for the next chunk is sent from this branch.
                if (dfuDatas.length() / 2 == dfuDLen) {
                    LogUtil.d(TAG, " 处理吓一条锻炼..." + detail42DataIndex);
                    dealWithDetailExciseSjxGps(exerciseDfuDatas, detail42DataIndex);
                }
                // Returns before the assignment below, which would otherwise overwrite the chunks
                // gathered in exerciseDfuDatas.
                return;
            }
            // For BC42 and BC44 the combined exercise buffer restarts from this header's payload.
            exerciseDfuDatas = dfuDatas;
            // BC44 describes the item layout of exercise detail. A first payload byte other than
            // 00, or a chunk count of 0000 in bytes 1-2, reports 503 and ends the exercise sync
            // without storing anything.
            if (dfuStart.equalsIgnoreCase("BC44")) {
                exerciseDfuDatas = "";
                if (!dfuDatas.substring(0, 2).equals("00")) {
                    mIDataCallback.onResult(null, true, 503);
                    isSyncExercise = false;
                    return;
                }
                if (dfuDatas.substring(2, 6).equals("0000")) {
                    isSyncExercise = false;
                    mIDataCallback.onResult(null, true, 503);
                    return;
                }
                // Only the last byte is read here; the value is kept in detailSjx and the item
                // layout itself is taken from detail42DataIndex.
                detailSjx = DigitalTrans.hexStringToAlgorism(
                        dfuDatas.substring(dfuDatas.length() - 2, dfuDatas.length()));
                if (dfuDatas.length() / 2 == dfuDLen) {
                    // Stored only when the payload arrived whole; otherwise the continuation
                    // branch stores it when the last packet completes the length.
                    detail42DataIndex = dfuDatas;
                }
                gapTime = DigitalTrans.hexStringToAlgorism(
                        dfuDatas.substring(dfuDatas.length() - 6, dfuDatas.length() - 4));
                // Number of BC45 chunks to expect, from bytes 1-2 after reverseHexHighTwoLow; it
                // drives progress and whether another chunk is requested.
                totalExerciseSum = DigitalTrans.hexStringToAlgorism(
                        DigitalTrans.reverseHexHighTwoLow(dfuDatas.substring(2, 6)));
                if (dfuDatas.length() >= 18) {
                    LogUtil.d(TAG, " 总 totalExerciseSum： " + totalExerciseSum + "  dfu数据：" + dfuDatas.substring(2, 6));
                }
            } else if (dfuStart.equalsIgnoreCase("BC42") && dfuDatas.equalsIgnoreCase("00")) {
                // A BC42 payload consisting of just 00 is not parsed: the buffer is reset so the
                // next header is accepted, and 199 ends the exercise sync.
                dfuDLen = 0;
                dfuDatas = "";
                mIDataCallback.onResult(null, true, 199);
                isSyncExercise = false;
            }

        } else if ((data.startsWith("BC51") || data.startsWith("BC53"))
                && AppArgs.getInstance(HardSdk.getInstance().getContext()).getSyncState() == 16) {
            // Temperature headers need sync state 16 and, unlike the exercise headers, do not wait
            // for a previous transfer to complete; they overwrite whatever is buffered.
            dfuStart = data.substring(0, 4);
            dfuDLen = DigitalTrans.hexStringToAlgorism(
                    DigitalTrans.reverseHexHighTwoLow(data.substring(4, 8)));
            // A 12-character packet is a header with no payload, e.g. a length of 0; the buffer is
            // reset and 202 is reported for BC51, 204 for BC53.
            if (dfuStart.startsWith("BC51") && data.length() == 12) {
                dfuDLen = 0;
                dfuDatas = "";
                mIDataCallback.onResult(null, true, 202);
                return;
            }
            if (dfuStart.startsWith("BC53") && data.length() == 12) {
                dfuDLen = 0;
                dfuDatas = "";
                mIDataCallback.onResult(null, true, 204);
                return;
            }
            dfuDatas = data.substring(12, data.length());
            // A payload complete in this packet is parsed at once; a longer one finishes in the
            // continuation branch. The buffer is left as it is, which still passes the completion
            // check for the next header.
            if (dfuStart.startsWith("BC51") && dfuDLen == dfuDatas.length() / 2) {
                dealWithWanWen(dfuDatas);
            } else if (dfuStart.startsWith("BC53") && dfuDLen == dfuDatas.length() / 2) {
                dealWithTiWen(dfuDatas);
            }

        } else if (data.startsWith("BC30") && dfuDatas.length() / 2 == dfuDLen) {
            // Only this exact packet jumps to the language check; any other BC30 becomes the
            // header of the UI file-name list, parsed in the continuation branch once its length
            // is reached.
            if (data.equals("BC300100BF4000")) {
                checkLanguageType();
                return;
            }

            dfuStart = data.substring(0, 4);
            dfuDatas = data.substring(12, data.length());
            dfuDLen = DigitalTrans.hexStringToAlgorism(
                    DigitalTrans.reverseHexHighTwoLow(data.substring(4, 8)));
        } else if (data.startsWith("BC310100BF4000")) {
            // Acknowledgement of a finished file. With sync language en and an active text queue
            // the next text file is sent at once. Otherwise progress is reported: 114 with
            // fileIndex after the first file, 111 when an index has reached its list's end, 113 in
            // between; the packet is then forwarded.
            if ("en".equals(AppArgs.getInstance(HardSdk.getInstance().getContext()).getSyncLanguage())
                    && langTextIndex >= 0) {
                sendNextFile();
                return;
            }
            // Indexes count files already handed to onTransFile, since every send increments
            // afterwards; 1 therefore means the first file was sent.
            if (fileIndex == 1 || langTextIndex == 1) {
                mIDataCallback.onResult(fileIndex, true, 114);
            } else if ((fileIndex > 1 && fileIndex == fileList.size())
                    || (langTextIndex > 1 && langTextIndex == fileNameTextList.size())) {
                mIDataCallback.onResult(null, true, 111);
            } else if ((fileIndex > 1 && fileIndex < fileList.size())
                    || (langTextIndex > 1 && langTextIndex < fileNameTextList.size())) {
                // When both indexes are in range, the text index is the one reported.
                if (langTextIndex > 1 && langTextIndex < fileNameTextList.size()) {
                    mIDataCallback.onResult(langTextIndex, true, 113);
                } else {
                    mIDataCallback.onResult(fileIndex, true, 113);
                }
            }
            mDataReceiveCallBack.onReceiveFileCommand(data);
        } else if (data.startsWith("BC320100BF4000")) {
            // Forwarded without changing any local state.
            mDataReceiveCallBack.onReceiveFileCommand(data);

        } else if (data.startsWith("BC330100BF4000")) {
            // When SyncUtil.getKind() is 5, the finished UI file is removed from the head of
            // uiFileNameList and the next one is sent. Progress is uiSize minus the names left,
            // e.g. 5 files with 3 left gives 2. When the list empties, uiSize 30 calls
            // HardSdk.getInstance().checkLostUi(); any other size moves on to the language check.
            mDataReceiveCallBack.onReceiveFileCommand(data);
            if (SyncUtil.getKind() == 5) {
                LogUtil.d(TAG, " 带传ui文件 ：" + uiFileNameList.size());
                if (uiFileNameList.size() > 0) {
                    uiFileNameList.remove(0);
                    if (uiFileNameList.size() > 0) {
                        mDataReceiveCallBack.onTransFile(uiFileNameList.get(0), true, null);
                        mIDataCallback.onResult(uiSize - uiFileNameList.size(), false, 113);
                    } else {
                        if (uiSize == 30) {
                            HardSdk.getInstance().checkLostUi();
                        } else {
                            checkLanguageType();
                        }
                    }
                }
            } else {
                sendNextFile();

            }
        } else if (data.startsWith("BC330200FF4103FFFF") && data.length() == 18) {
            // A nine-byte variant reply. In specify-dfu state 5 it advances the UI queue like BC33
            // but reports no progress and, when the queue empties, always goes to the language
            // check; in any other state it goes straight to the language check.
            if (AppArgs.getInstance(HardSdk.getInstance().getContext()).getSpecifyDfuState() == 5) {
                LogUtil.d(TAG, " 带传ui文件 ：" + uiFileNameList.size());
                if (uiFileNameList.size() > 0) {
                    uiFileNameList.remove(0);
                    if (uiFileNameList.size() > 0) {
                        mDataReceiveCallBack.onTransFile(uiFileNameList.get(0), true, null);
                    } else {
                        checkLanguageType();
                    }
                }
            } else {
                checkLanguageType();
            }
        } else if (data.startsWith("BC41") && (data.length() == 14)) {
            // Only this seven-byte form ends the exercise sync with 199; longer BC41 packets fall
            // through to the later branches.
            mIDataCallback.onResult(null, true, 199);
            isSyncExercise = false;
        } else if (data.startsWith("BC310100") && !(data.substring(12, 14).equals("00"))
                && dfuDatas.length() / 2 == dfuDLen) {
            // Sends the next file for a BC31 reply whose byte 6 is not 00, but only while no
            // transfer is being buffered.
            sendNextFile();
        } else {
            // continuation packet: append until the announced length is reached
            dfuDatas = dfuDatas + data;
            // The packet is also appended to the exercise buffer so BC45 chunks spanning several
            // packets accumulate; the next exercise header resets that buffer.
            exerciseDfuDatas = exerciseDfuDatas + data;
            LogUtil.d(TAG, "dfu 长度  dfuData: " + dfuDatas.length() / 2 + "  dfuDlen: " + dfuDLen);
            // Exact equality: a packet that carries the buffer past the announced length never
            // triggers a parser, and later packets keep being appended.
            if (dfuDatas.length() / 2 == dfuDLen) {
                isSyncExercise = false;
                if (dfuStart.equalsIgnoreCase("BC42")) {
                    dealwithAllSport(dfuDatas);
                } else if (dfuStart.equalsIgnoreCase("BC51")) {
                    dealWithWanWen(dfuDatas);
                } else if (dfuStart.equalsIgnoreCase("BC53")) {
                    dealWithTiWen(dfuDatas);
                } else if (dfuStart.equalsIgnoreCase("BC44")) {
                    detail42DataIndex = dfuDatas;
                } else if (dfuStart.equalsIgnoreCase("BC45")) {
                    // Each completed BC45 chunk reports its progress with 332, before deciding
                    // whether more chunks are needed.
                    SyncExerciseDetail syncExerciseDetail = new SyncExerciseDetail();
                    syncExerciseDetail.currentPackage = currentExerciseIndex;
                    // The float divisor avoids truncating before scaling, e.g. chunk 3 of 8 gives
                    // (int)(300 / 8.0) = 37.
                    syncExerciseDetail.progress = (int) (currentExerciseIndex * 100 / (float) (totalExerciseSum));
                    syncExerciseDetail.totalSum = totalExerciseSum;
                    mIDataCallback.onResult(syncExerciseDetail, true, 332);
                    LogUtil.d(TAG, "currentExerciseIndex: " + currentExerciseIndex
                            + " totalExerciseSum: " + totalExerciseSum
                            + " detail42DataIndex: " + detail42DataIndex);
                    // Until the last chunk arrives, a bc46 request asks for the next one and the
                    // method returns; the buffer is not cleared, but its length already equals
                    // dfuDLen, so the next BC45 header is accepted.
                    if (currentExerciseIndex != totalExerciseSum) {
                        HardSdk.getInstance().writeOdm2Command2("bc460100"
                                + DigitalTrans.getAfterCrcData("00") + "00");
                        return;
                    }
                    // After the final chunk, all gathered chunks are parsed against the BC44 item
                    // list; the buffer reset below then runs.
                    dealWithDetailExciseSjxGps(exerciseDfuDatas, detail42DataIndex);
                } else if (dfuStart.equalsIgnoreCase("BC30")) {
                    // The first payload byte is the number of UI file names that follow.
                    int size = DigitalTrans.hexStringToAlgorism(dfuDatas.substring(0, 2));
                    // When NetUtils.isConnected returns false, the UI files are skipped and the language
                    // check runs. The buffer is cleared here because this return skips the
                    // clearing below.
                    if (!NetUtils.isConnected(HardSdk.getInstance().getContext())) {
                        dfuDLen = 0;
                        dfuDatas = "";
                        checkLanguageType();
                        return;
                    }
                    // SyncUtil.setUiFile() is called before the first name is sent. Only the first
                    // file starts here; the rest follow from the BC33 replies.
                    if (size > 0) {
                        // uiFileNameList is rebuilt from scratch, so names from an earlier list
                        // are discarded.
                        SyncUtil.setUiFile();
                        uiFileNameList = new ArrayList<>();
                        String file = dfuDatas.substring(2);
                        uiSize = size;
                        int index = 0;
                        // Each name is a length byte followed by that many bytes of text, e.g.
                        // length 03 consumes 2 + 6 = 8 hex characters and moves index to the next
                        // length byte.
                        for (int i = 0; i < size; i++) {
                            int fileLen = DigitalTrans.hexStringToAlgorism(file.substring(index, index + 2));
                            index = index + 2;
                            String s = file.substring(index, index + fileLen * 2);
                            String fileName = DigitalTrans.hexStringToString(s, 2);
                            uiFileNameList.add(fileName);
                            index = index + fileLen * 2;
                            LogUtil.d(TAG, " fileSize: " + size + " fileLen:" + fileLen
                                    + " fileName:" + fileName + "  file:" + s);

                        }
                        mDataReceiveCallBack.onTransFile(uiFileNameList.get(0), true, null);
                        // Progress starts at 0 sent; each BC33 confirmation reports uiSize minus
                        // the names still queued.
                        mIDataCallback.onResult(0, false, 113);
                    } else {
                        LogUtil.d(TAG, " 处理升级图标...");
                        // An empty list reports 111 and starts no transfer.
                        mIDataCallback.onResult(null, true, 111);
                    }
                }
                // Clears the buffer after any completed transfer so the next header passes the
                // completion check; the early returns above skip this.
                dfuDLen = 0;
                dfuDatas = "";
            }
        }
    }

    /**
     * Body temperature arrives as 8-byte records: a 4-byte device time and a 4-byte IEEE float
     * read by hexToUFloat. The last record's raw time plus one second, turned back into hex
     * through algorismToHEXString and reverseHexHighTwoLow, is reported with 201; an empty payload
     * reports 204 with an empty string.
     */
    private void dealWithTiWen(String dfuDatas) {
        DigitalTrans.getAfterCrcData(dfuDatas);
        // 16 hex characters per record, so an 80-character payload holds 5 records; a trailing
        // partial record is ignored.
        int tempSum = dfuDatas.length() / 16;
        List<TempModel> tempModels = new ArrayList<>();
        String dateEnd = "";
        for (int i = 0; i < tempSum; i++) {
            TempModel tempModel = new TempModel();
            String file = dfuDatas.substring(i * 16, (i + 1) * 16);
            String timeH = file.substring(0, 8);
            // The raw device seconds are kept for dateEnd, before the zone and 28800-second
            // adjustment applied for the stored time.
            long timeL = DigitalTrans.hexStringToAlgorism(
                    DigitalTrans.reverseHexHighTwoLow(timeH));
            // The record time is the device seconds minus TimeUtil.zoneOffsetSeconds(), plus 8 * 60 * 60
            // = 28800 seconds.
            long timestamp = (DigitalTrans.hexStringToAlgorism(
                    DigitalTrans.reverseHexHighTwoLow(timeH)) - TimeUtil.zoneOffsetSeconds()) + 8 * 60 * 60L;
            String date = TimeUtil.formatTime(timestamp * 1000L);

            String tempHex = file.substring(8, 16);
            float temp = hexToUFloat(
                    DigitalTrans.reverseHexHighTwoLow(tempHex));
            LogUtil.d(TAG, "体温 date: " + date + " temp: " + temp);
            // NaN and any value outside the open range 29 to 43 are dropped, but a dropped record
            // still sets dateEnd when it is the last one.
            if (!Float.isNaN(temp) && temp > 29 && temp < 43) {
                tempModel.account = HardSdk.getInstance().getAccount();
                tempModel.testMomentTime = date;
                tempModel.temps = temp;
                tempModels.add(tempModel);
            }
            // dateEnd comes from the last record whether or not its reading was kept.
            if (i == (tempSum - 1)) {
                dateEnd = DigitalTrans.reverseHexHighTwoLow(
                        DigitalTrans.algorismToHEXString(timeL + 1));
            }
        }
        SqlHelper.getInstance().saveBodyTemps(tempModels);
        // dateEnd is empty only when there were no whole records, i.e. tempSum is 0.
        if (dateEnd.length() < 1) {
            mIDataCallback.onResult(dateEnd, true, 204);
        } else {
            mIDataCallback.onResult(dateEnd, true, 201);
        }
    }

    /**
     * Same record layout and time conversion as dealWithTiWen, but for wrist temperature: only NaN
     * is dropped, the records go to saveWristTemps, and the codes are 202 for no records and 203
     * otherwise.
     */
    private void dealWithWanWen(String dfuDatas) {
        int tempSum = dfuDatas.length() / 16;
        List<TempModel> tempModels = new ArrayList<>();
        String dateEnd = "";
        for (int i = 0; i < tempSum; i++) {
            TempModel tempModel = new TempModel();
            String file = dfuDatas.substring(i * 16, (i + 1) * 16);
            String timeH = file.substring(0, 8);
            long timeL = DigitalTrans.hexStringToAlgorism(
                    DigitalTrans.reverseHexHighTwoLow(timeH));
            long timestamp = (DigitalTrans.hexStringToAlgorism(
                    DigitalTrans.reverseHexHighTwoLow(timeH)) - TimeUtil.zoneOffsetSeconds()) + 8 * 60 * 60L;
            String date = TimeUtil.formatTime(timestamp * 1000L);

            String tempHex = file.substring(8, 16);
            float temp = hexToUFloat(
                    DigitalTrans.reverseHexHighTwoLow(tempHex));
            LogUtil.d(TAG, "腕温 date: " + date + " temp: " + temp);
            // No range check here, so any real float value is stored.
            if (!Float.isNaN(temp)) {
                tempModel.account = HardSdk.getInstance().getAccount();
                tempModel.testMomentTime = date;
                tempModel.temps = temp;
                tempModels.add(tempModel);
            }
            if (i == (tempSum - 1)) {
                dateEnd = DigitalTrans.reverseHexHighTwoLow(
                        DigitalTrans.algorismToHEXString(timeL + 1));
            }
        }
        // The list is saved even when empty.
        SqlHelper.getInstance().saveWristTemps(tempModels);
        if (dateEnd.length() < 1) {
            mIDataCallback.onResult(dateEnd, true, 202);
        } else {
            mIDataCallback.onResult(dateEnd, true, 203);
        }
    }

    /**
     * Position of the next file to send in fileList; -1 marks no picture queue, and a value equal
     * to the list size means every file was sent.
     */
    int fileIndex = -1;
    /**
     * Files of the current watch-face, GPS or language-picture transfer; each start method and
     * checkLanguageType replaces it.
     */
    List<File> fileList = new ArrayList<>();

    /**
     * Moving fileIndex to the end of fileList makes the next sendNextFile report 111 instead of
     * sending; SyncUtil and the reassembly buffer are cleared as well.
     */
    public void cancelTransWatch() {
        SyncUtil.getInstance(HardSdk.getInstance().getContext()).clear();
        fileIndex = fileList.size();//不在继续
        dfuDLen = 0;
        dfuDatas = "";
    }


    /**
     * Sends only the first file and sets fileIndex to 1; sendNextFile sends the rest, one
     * per acknowledgement. An empty list sends nothing and leaves fileIndex at 0. An IOException
     * still advances the index, so that file is skipped.
     */
    public void startTransWatch(List<File> fileList) {
        // The caller's list object itself is kept, so the queue follows later changes the caller
        // makes to it.
        this.fileList = fileList;
        fileIndex = 0;
        if (fileList.size() > 0) {
            try {
                // SyncUtil.setWatchFace runs before the first send, so SyncUtil is set for this
                // transfer by the time acknowledgements arrive.
                SyncUtil.setWatchFace();
                mDataReceiveCallBack.onTransFile(this.fileList.get(fileIndex).getName(), false,
                        DigitalTrans.File2String(this.fileList.get(fileIndex).getAbsolutePath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileIndex++;
        }
    }

    /**
     * Same flow as startTransWatch, with SyncUtil.setGps() called first.
     */
    public void startGpsFile(List<File> fileList) {
        // The list is stored and the index reset even when the list is empty; fileIndex then stays
        // 0.
        this.fileList = fileList;
        fileIndex = 0;
        if (fileList.size() > 0) {
            try {
                SyncUtil.setGps();
                mDataReceiveCallBack.onTransFile(this.fileList.get(fileIndex).getName(), false,
                        DigitalTrans.File2String(this.fileList.get(fileIndex).getAbsolutePath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileIndex++;
        }
    }


    /**
     * Same flow as startTransWatch, with SyncUtil.setLanguagePicture() called first.
     */
    public void startLanguagePictureFile(List<File> fileList) {
        // With an empty list nothing is sent and fileIndex stays 0.
        this.fileList = fileList;
        fileIndex = 0;
        if (fileList.size() > 0) {
            try {
                SyncUtil.setLanguagePicture();
                mDataReceiveCallBack.onTransFile(this.fileList.get(fileIndex).getName(), false,
                        DigitalTrans.File2String(this.fileList.get(fileIndex).getAbsolutePath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileIndex++;
        }
    }

    /**
     * Parallel to fileTextContent: entries at the same index are the name and content of one text
     * file.
     */
    List<String> fileNameTextList = new ArrayList<>();
    /**
     * Text content of each queued file, sent as UTF-8 bytes.
     */
    List<String> fileTextContent = new ArrayList<>();
    /**
     * Index of the next text file to send; -1 means no text queue, which disables both the BC31
     * shortcut and the text branch of sendNextFile.
     */
    int langTextIndex = -1;

    /**
     * Text files are sent as their UTF-8 bytes: the first one here, the rest from
     * acknowledgements. An empty list sets langTextIndex to -1 and calls
     * SyncUtil.getInstance(...).clear().
     */
    public void startLanguageTextFile(List<String> fileNameTextList, List<String> fileTextContent) {
        // The lists themselves are kept, not copies; checkLanguageType passes its own fields here,
        // so this reassigns them to the same objects.
        this.fileNameTextList = fileNameTextList;
        this.fileTextContent = fileTextContent;
        langTextIndex = 0;
        if (fileNameTextList.size() > 0) {

            LogUtil.d(TAG, " fileNameTextList: " + this.fileNameTextList.size() + " langTextIndex: " + langTextIndex);
            try {
                SyncUtil.setLanguageText();
                // getBytes with a charset name can throw UnsupportedEncodingException, a subclass
                // of IOException, which the catch below covers.
                mDataReceiveCallBack.onTransFile(this.fileNameTextList.get(langTextIndex),
                        false, this.fileTextContent.get(langTextIndex).getBytes("utf-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            langTextIndex++;

        } else {
            // -1 marks the text queue as inactive so later acknowledgements do not try to send
            // from it.
            langTextIndex = -1;
            SyncUtil.getInstance(HardSdk.getInstance().getContext()).clear();
        }

    }


    /**
     * Sends the next file after an acknowledgement. When SyncUtil.getKind() is 7, the text list is used
     * first, and 111 is reported once every text file is sent. If langTextIndex is outside that
     * list, it falls through to fileList, where reaching the end reports 111.
     */
    private void sendNextFile() {
        // text files are sent first; otherwise fall through to the picture files
        if (7 == SyncUtil.getKind()) {
            // Only this transfer kind takes from the text queue; other kinds go straight to
            // fileList.
            LogUtil.d(TAG, " 文字 langTextIndex: " + langTextIndex + " fileTextContent.size(): " + fileTextContent.size());
            // Tested before the range check so reaching the end reports 111 instead of falling
            // through to fileList.
            if (langTextIndex == fileTextContent.size()) {
                mIDataCallback.onResult(null, true, 111);
                return;
            }
            // An index outside the text list, including -1, skips to the fileList logic below.
            if (fileNameTextList.size() > 0 && langTextIndex >= 0 && langTextIndex < fileNameTextList.size()) {
                try {
                    mDataReceiveCallBack.onTransFile(fileNameTextList.get(langTextIndex),
                            false, fileTextContent.get(langTextIndex).getBytes("utf-8"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                langTextIndex++;
                return;
            }
        }
        LogUtil.d(TAG, " fileIndex: " + fileIndex + " fileList.size(): " + fileList.size());
        // With fileIndex -1 this test fails and the range check below fails too, so nothing is
        // sent and nothing is reported.
        if (fileIndex >= fileList.size()) {
            mIDataCallback.onResult(null, true, 111);
            return;
        }
        // A read failure still advances fileIndex, so that file is skipped on the next
        // acknowledgement.
        if (fileList.size() > 0 && fileIndex >= 0 && fileIndex < fileList.size()) {
            try {
                mDataReceiveCallBack.onTransFile(fileList.get(fileIndex).getName(), false,
                        DigitalTrans.File2String(fileList.get(fileIndex).getAbsolutePath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileIndex++;
        }
    }

    /**
     * Chooses the language to set on the device and starts sending its files. When the device does
     * not support language changes, 111 ends the step. With a text language file, the matching
     * LanguageEntity's files become the text queue and the language command goes out first.
     * Without one, some devices only receive the language command, while others are sent the
     * picture files of the chosen language's folder.
     */
    private void checkLanguageType() {
        if (!FunctionUiUtils.isSupportLanguage(HardSdk.getInstance().getContext(), AppArgs.getInstance(HardSdk.getInstance().getContext()).getRealDeviceType())) {
            mIDataCallback.onResult(null, true, 111);
            WriteStreamAppend.append(TAG, " 不支持更换语言");
            return;
        }
        // A non-null result selects the text path; null selects the picture path.
        LanguageFile languageFile = LanguageFileUtils.getInstance(HardSdk.getInstance().getContext())
                .getFileLanguage(AppArgs.getInstance(HardSdk.getInstance().getContext()).getRealDeviceType());
        if (languageFile != null) {
            //换语言
            List<LanguageEntity> langlist = languageFile.getLanglist();
            // Starts from the app's current language, which may be replaced by en below.
            currentSupportLan = Utils.getCurrentLanguage(HardSdk.getInstance().getContext());
            FunctionEntity function = LanguageFileUtils.getInstance(HardSdk.getInstance().getContext())
                    .getFunction(AppArgs.getInstance(HardSdk.getInstance().getContext()).getRealDeviceType());
            // Without a language map the app language is used as is and the sync language is not
            // stored here.
            if (function.function.language != null) {
                AppArgs.getInstance(HardSdk.getInstance().getContext()).setSyncLanguage(currentSupportLan);
                // A language missing from the device map, or mapped to "0", falls back to en, and
                // the sync language is stored to match.
                if (!function.function.language.containsKey(currentSupportLan)) {
                    AppArgs.getInstance(HardSdk.getInstance().getContext()).setSyncLanguage("en");
                    currentSupportLan = "en";//默认使用英文
                    WriteStreamAppend.append(TAG, "DataPracessing  不支持改过语言 默认传输英文 .... ");
                } else {
                    if ("0".equals(function.function.language.get(currentSupportLan))) {
                        currentSupportLan = "en";//默认使用英文
                        AppArgs.getInstance(HardSdk.getInstance().getContext()).setSyncLanguage(currentSupportLan);
                    }
                }
            }
            LogUtil.d(TAG, "startTransfLanguageFile lan: " + currentSupportLan);
            WriteStreamAppend.append(TAG + "startTransfLanguageFile lan: " + currentSupportLan);

            // Only the first entry whose language equals currentSupportLan is used; with no match
            // the lists keep their previous content and startLanguageTextFile still runs on them.
            for (LanguageEntity languageEntity : langlist) {
                if (!currentSupportLan.equals(languageEntity.language)) {
                    continue;
                }
                languageTextFiles = languageEntity.file;
                fileNameTextList = new ArrayList<>();
                fileTextContent = new ArrayList<>();
                langTextIndex = 0;
                // The map is a LinkedHashMap, so files are queued in the order the map was filled.
                for (Map.Entry<String, String> entry : languageTextFiles.entrySet()) {
                    fileNameTextList.add(entry.getKey());
                    fileTextContent.add(entry.getValue());
                }
                // The language command is sent only when at least one file follows; an empty list
                // makes startLanguageTextFile clear SyncUtil instead.
                if (fileNameTextList.size() > 0) {
                    sendLanguage(currentSupportLan);
                }
                break;
            }

            // Sends the first text file; the rest follow from BC31 acknowledgements through
            // sendNextFile.
            startLanguageTextFile(fileNameTextList, fileTextContent);
        } else {
            // Picture path: the language comes from the device function map and the files from a
            // folder on external storage.
            WriteStreamAppend.append(TAG, "DataProcessing 字库没文字，从语言图片中获取");
            Context context = HardSdk.getInstance().getContext();
            currentSupportLan = Utils.getCurrentLanguage(context);
            FunctionEntity function = LanguageFileUtils.getInstance(context)
                    .getFunction(AppArgs.getInstance(context).getRealDeviceType());
            // For these devices only the language command is sent and 111 reported. When function
            // or its language map is null, nothing is sent and nothing reported, but the method
            // still returns here.
            if (Utils.isFitWinnerBracelet(context)) {
                if (function != null && function.function.language != null) {
                    // Any language missing, mapped to "0", or mapped to anything other than "1"
                    // falls back to en.
                    if (!function.function.language.containsKey(currentSupportLan) || "0".equals(function.function.language.get(currentSupportLan))) {
                        currentSupportLan = "en";
                    } else {
                        if (!"1".equals(function.function.language.get(currentSupportLan))) {
                            currentSupportLan = "en";
                        }
                    }
                    sendLanguage(currentSupportLan);
                    mIDataCallback.onResult(null, true, 111);

                }
                WriteStreamAppend.append(TAG, " 直接 设置语言了，不发送图片了...");
                return;
            }
            String deviceType = AppArgs.getInstance(HardSdk.getInstance().getContext()).getRealDeviceType();
            //拿本地手环固件版本号
            String localVersion = AppArgs.getInstance(HardSdk.getInstance().getContext()).getOdmBraceletVersion();
            //判断是 手环当前语言 还是 默认英文
            String absolutePath = context.getExternalFilesDir("").getAbsolutePath();
            // Built from the app language before any fallback, so the folder test below checks the
            // language first asked for.
            String currentLanguagePath = absolutePath
                    + File.separator + "language/" + deviceType + "/" + currentSupportLan;
            if (function != null) {
                LogUtil.d(TAG, "startTransfLanguageFile lan: " + currentSupportLan +
                        "funEntity: " + new Gson().toJson(function));
                if (function.function.language != null) {
                    if (!function.function.language.containsKey(currentSupportLan) || "0".equals(function.function.language.get(currentSupportLan))) {
                        currentSupportLan = "en";
                    } else {
                        // Also falls back to en when no folder exists for the requested language.
                        if (!"1".equals(function.function.language.get(currentSupportLan)) || !FileUtil.isDir(currentLanguagePath)) {
                            currentSupportLan = "en";
                        }
                    }

                    // When en itself is mapped to "0", 111 is reported and nothing is sent or
                    // stored.
                    if ("en".equals(currentSupportLan) && "0".equals(function.function.language.get("en"))) {
                        mIDataCallback.onResult(null, true, 111);
                        return;
                    }
                }
            }
            //换语言
            LogUtil.d(TAG, " locateVersion: " + localVersion);
            // The sync language is stored before any picture is sent, so the BC31 en check sees
            // it.
            AppArgs.getInstance(context).setSyncLanguage(currentSupportLan);


            // Rebuilt after the fallback so it points at the folder of the language actually
            // chosen.
            String languageFilePath = absolutePath
                    + File.separator + "language/" + deviceType + "/" + currentSupportLan;

            // Pictures are sent only when a picture language file exists for the device type and
            // the folder is a directory; otherwise nothing is sent and nothing is reported.
            if (LanguageFileUtils.getInstance(context).getFileLanguagePicture(deviceType) != null) {
                //传语言图片
                LogUtil.d(TAG, " languageFilePath： " + languageFilePath);
                if (FileUtil.isDir(languageFilePath)) {
                    fileList = FileUtil.getFileList(languageFilePath);

                    // Reset here as well as in startLanguagePictureFile, which sets it again.
                    fileIndex = 0;
                    if (fileList.size() > 0) {
                        sendLanguage(currentSupportLan);
                    }
                    // Called even for an empty folder; it then sends nothing and leaves fileIndex
                    // 0.
                    startLanguagePictureFile(fileList);
                }

            }
        }
    }

    /**
     * Sends command 58 with the language tag as ASCII hex, padded with 0 characters to 28 hex
     * characters. zh is sent as zh-Hans, and an empty or null tag uses the app language.
     */
    void sendLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            language = Utils.getCurrentLanguage(HardSdk.getInstance().getContext());
        }
        //language 16进制字符串
        String value = DigitalTrans.StringToAsciiString("zh".equals(language) ? "zh-Hans" : language);
        // Padding fills up to 28 characters, e.g. a 4-character value gets 24 zeros; a value of 28
        // or more characters gets none and is sent at full length.
        int buchong = 28 - value.length();
        String buchongCode = "";
        for (int n = 0; n < buchong; n++) {
            buchongCode = buchongCode + "0";
        }
        // The padded value is wrapped by getODMCommand and written through HardSdk with no reply
        // handled here.
        String odmCommand = DigitalTrans.getODMCommand("58", value + buchongCode);
        LogUtil.d(TAG, " 切换语言：" + odmCommand + "  字符串：" + value);
        HardSdk.getInstance().writeOdmCommand(odmCommand);
    }

    /**
     * File name to text content for the language chosen by checkLanguageType, kept in insertion
     * order.
     */
    LinkedHashMap<String, String> languageTextFiles = new LinkedHashMap<>();
    /**
     * Language picked by the last checkLanguageType, after any fallback to en.
     */
    String currentSupportLan = "";

    /**
     * Turns the gathered BC45 detail into a GPS track and per-sample heart and step data for the
     * exercise starting at MySharedPf's exercise start time. The BC44 payload lists items after
     * its first 3 bytes and one byte stored as allTime; their lengths sum to the size of one
     * sample. Each sample is cut from the chunk data, tracks are split where time gaps appear,
     * distance is summed, and the rows are updated before 503 is reported.
     */
    private void dealWithDetailExciseSjxGps(String exerciseAllData, String detail42DataIndex) {

        // Skips the status byte and the two-byte chunk count at the start of the BC44 payload.
        String bc42Data = detail42DataIndex.substring(6);
        int allTime = DigitalTrans.hexStringToAlgorism(bc42Data.substring(0, 2));
        String subBc42Data = bc42Data.substring(2);
        // Two bytes per item: length in bytes, then id; e.g. 0111 means id 17 taking 1 byte.
        int idSum = subBc42Data.length() / 4;
        LogUtil.d(TAG, "sjx: " + subBc42Data);
        int sjx = 0;

        // item id -> item length in bytes
        LinkedHashMap<Integer, Integer> hashMap = new LinkedHashMap<>();
        // A repeated id keeps only its last length in the map, but every length still adds to the
        // sample size.
        for (int i = 0; i < idSum; i++) {
            String data = subBc42Data.substring(i * 4, (i + 1) * 4);
            int sjxLen = DigitalTrans.hexStringToAlgorism(data.substring(0, 2));
            int sjxTitle = DigitalTrans.hexStringToAlgorism(data.substring(2, 4));
            sjx = sjx + sjxLen;
            hashMap.put(sjxTitle, sjxLen);
            LogUtil.d(TAG, "sjxLen: " + sjxLen + " dd: " + data);
        }
        // Bytes to hex characters: items of 1, 2 and 8 bytes give 11 bytes, so each sample spans
        // 22 characters.
        sjx = sjx * 2;
        LogUtil.d(TAG, " 一个包多少字节长度：" + sjx);
        //日期
        String mDate = MySharedPf.getInstance(HardSdk.getInstance().getContext()).getExerciseStart();
        // The stored start is byte-reversed hex seconds; unlike the temperature records, no zone
        // or 8-hour adjustment is applied here.
        String date = TimeUtil.formatTime(DigitalTrans.hexStringToAlgorism(
                DigitalTrans.reverseHexHighTwoLow(mDate)) * 1000L);

        LogUtil.d(TAG, " dealWithDetailExciseSjxGps 时间：" + date + " 数据项：" + detail42DataIndex +
                " dfuData:" + exerciseAllData);

        // Strips the chunk number that the first BC45 chunk left at the front.
        exerciseAllData = exerciseAllData.substring(4, exerciseAllData.length());
        // Whole samples only; a trailing partial sample is ignored. An empty item list makes sjx 0
        // and this division throws ArithmeticException.
        int sjxSun = exerciseAllData.length() / sjx;


        List<OneMinitueData> oneMinDataList = new ArrayList<>();
        // Both rows are looked up by account and formatted start time and updated in place below;
        // neither is created here.
        ExerciseDetailData exerciseDetailData = SqlHelper.getInstance().getExerciseDetailData(HardSdk.getInstance().getAccount(), date);
        ExerciseData exerciseData = SqlHelper.getInstance().getExerciseData(HardSdk.getInstance().getAccount(), date);

        List<GPSData> subGps = new ArrayList<>();
        List<List<GPSData>> aLLGps = new ArrayList<>();
        long startTime;
        try {
            // Start in epoch seconds; each point's time is this plus the sample's offset. A parse
            // failure leaves 0.
            startTime = TimeUtil.toMillis(date) / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            startTime = 0;
        }
        List<LatLng> latLngs = new ArrayList<>();
        // NaN until a sample carries both position items, so earlier samples add no point. All of
        // these values live outside the loop, so an item missing from a sample keeps the previous
        // sample's value.
        float longitude = Float.NaN;
        float lat = Float.NaN;
        float altitude = 0;
        int odometer = 0;
        int heartRate = 0;
        int step = 0;
        int lastStep = 0;
        int offsetTime = 0;
        int lastOffsetTime = 0;
        int temperature = 0;
        boolean hasOffsetTime = false;
        // The position within a sample is tracked by start and end, reset to 0 for each sample.
        for (int i = 0; i < sjxSun; i++) {
            GPSData data = new GPSData();
            String allItemContent = exerciseAllData.substring(i * sjx, (i + 1) * sjx);

            int start = 0;
            int end = 0;
            LogUtil.d(TAG, " subData: " + allItemContent);
            // Items are read in ascending id order, each starting where the previous ended, with
            // fixed widths rather than the map's lengths: 1 byte for 17, 33, 35 and 36; 2 bytes
            // for 34, 41 and 43; 4 bytes for 37 to 40 and 42.
            if (hashMap.containsKey(17)) {
                start = end;
                end = end + 2;
                heartRate = DigitalTrans.hexStringToAlgorism(allItemContent.substring(start, end));
            }
            if (hashMap.containsKey(33)) {
                start = end;
                end = end + 2;
                DigitalTrans.hexStringToAlgorism(allItemContent.substring(start, end));
            }
            if (hashMap.containsKey(34)) {
                start = end;
                end = end + 4;
                offsetTime = DigitalTrans.hexStringToAlgorism(
                        DigitalTrans.reverseHexHighTwoLow(allItemContent.substring(start, end)));
                hasOffsetTime = true;
            }
            if (hashMap.containsKey(35)) {
                start = end;
                end = end + 2;
                DigitalTrans.hexStringToAlgorism(allItemContent.substring(start, end));
            }
            // Id 36 is read after id 17, so a sample carrying both keeps this value.
            if (hashMap.containsKey(36)) {
                start = end;
                end = end + 2;
                heartRate = DigitalTrans.hexStringToAlgorism(allItemContent.substring(start, end));
            }
            if (hashMap.containsKey(37)) {
                start = end;
                end = end + 8;
                step = DigitalTrans.hexStringToAlgorism(
                        DigitalTrans.reverseHexHighTwoLow(allItemContent.substring(start, end)));
            }
            if (hashMap.containsKey(38)) {
                start = end;
                end = end + 8;
                longitude = hexToUFloat(DigitalTrans.reverseHexHighTwoLow(allItemContent.substring(start, end)));
            }
            if (hashMap.containsKey(39)) {
                start = end;
                end = end + 8;
                lat = hexToUFloat(DigitalTrans.reverseHexHighTwoLow(allItemContent.substring(start, end)));
            }
            if (hashMap.containsKey(40)) {
                start = end;
                end = end + 8;
                odometer = DigitalTrans.hexStringToAlgorism(
                        DigitalTrans.reverseHexHighTwoLow(allItemContent.substring(start, end)));
            }
            if (hashMap.containsKey(41)) {
                start = end;
                end = end + 4;
                DigitalTrans.hexStringToAlgorism(
                        DigitalTrans.reverseHexHighTwoLow(allItemContent.substring(start, end)));
            }
            if (hashMap.containsKey(42)) {
                start = end;
                end = end + 8;
                altitude = hexToUFloat(DigitalTrans.reverseHexHighTwoLow(allItemContent.substring(start, end)));
            }
            if (hashMap.containsKey(43)) {
                start = end;
                end = end + 4;
                // A two-byte value divided by 256 with integer division, e.g. 9472 gives 37.
                temperature = (DigitalTrans.hexStringToAlgorism(
                        DigitalTrans.reverseHexHighTwoLow(allItemContent.substring(start, end)))) / 256;
            }
            // The first sample's offset seeds the gap test, so the first point does not open a new
            // segment by itself.
            if (i == 0) {
                lastOffsetTime = offsetTime;
            }
            // Samples without a valid position still contribute heart and step data below.
            if (!Float.isNaN(longitude) && !Float.isNaN(lat)) {
                data.longitude = longitude;
                data.latitude = lat;
                data.altitude = altitude;
                LatLng latLng = new LatLng(data.latitude, data.longitude);
                data.isRunning = 1;
                data.time = TimeUtil.formatTime((startTime + offsetTime) * 1000);
                // a gap of 5 s or more starts a new track segment
                if ((offsetTime - lastOffsetTime >= 5) || (i == sjxSun - 1)) {

                    // On a break the previous segment is stored and the current point is added to
                    // the old speed window, which is then discarded. On the last sample the
                    // current point therefore ends up alone in a fresh segment, stored by the
                    // check after the log line.
                    if (subGps.size() > 0) {
                        aLLGps.add(subGps);
                        latLngs.add(latLng);
                    }
                    subGps = new ArrayList<>();
                    latLngs = new ArrayList<>();
                }
                // Speed uses a sliding window of at most four recent points.
                if (latLngs.size() >= 4) {
                    latLngs.remove(0);
                }
                latLngs.add(latLng);
                // calcSpeed receives the window and allTime; the result is stored as a float
                // speed.
                double speedKmh = SportUtil.calcSpeed(0, latLngs, allTime);
                data.speed = (float) speedKmh;
                // Zero or NaN speed is stored as 0.1.
                if (data.speed == 0 || Float.isNaN(data.speed)) {
                    data.speed = 0.1f;
                }
                subGps.add(data);
                lastOffsetTime = offsetTime;
            }

            LogUtil.d(TAG, "时间： " + data.time + " longitude:" + longitude + " lat:" + lat + " odmeter: " + odometer +
                    " speed: " + data.speed + " altitude: " + altitude + " temperature: " + temperature +
                    " heart: " + heartRate + " step: " + step + " secOffset: " + offsetTime);
            // Stores the open segment after the last sample, including a segment of a single
            // point.
            if (i == sjxSun - 1) {
                if (subGps.size() > 0)
                    aLLGps.add(subGps);
            }

            // Only samples with heart rate 40 to 220 produce a OneMinitueData. The step difference
            // is taken from the previous kept sample, so the steps of skipped samples are counted
            // in the next kept one.
            if (heartRate >= 40 && heartRate <= 220) {
                OneMinitueData oneMinitueData = new OneMinitueData();
                if (hasOffsetTime) {
                    oneMinitueData.moment = offsetTime;
                } else {
                    // Without an offset item, moment is the new object's initial value plus
                    // allTime, not a running total across samples.
                    oneMinitueData.moment += allTime;
                }
                oneMinitueData.heart = heartRate;
                oneMinitueData.step = step - lastStep;
                lastStep = step;
                oneMinDataList.add(oneMinitueData);
            }
        }

        // With no segments the exercise row is left as it is; only detail data may be saved.
        if (aLLGps.size() > 0) {
            try {
                float sumDis = 0;
                GPSData lastData = null;
                for (int n = 0; n < aLLGps.size(); n++) {
                    List<GPSData> gpsDatas = aLLGps.get(n);


                    boolean isFirst = true;
                    for (int m = 0; m < gpsDatas.size(); m++) {
                        GPSData gps = gpsDatas.get(m);
                        // The first point of each segment is measured against itself, so the gaps
                        // between segments never add distance; only steps within a segment are
                        // summed.
                        if (lastData == null || isFirst) {
                            lastData = gps;
                            float d = (float) SportUtil.getKmDistance(new LatLng(lastData.latitude,
                                    lastData.longitude), new LatLng(gps.latitude, gps.longitude));
                            if (!Float.isNaN(d)) {
                                sumDis += d;
                            }
                            LogUtil.d(TAG, " distance: " + sumDis);
                            lastData = gps;

                        } else {
                            float d = (float) SportUtil.getKmDistance(new LatLng(lastData.latitude,
                                    lastData.longitude), new LatLng(gps.latitude, gps.longitude));
                            if (!Float.isNaN(d)) {
                                sumDis += d;
                            }
                            LogUtil.d(TAG, " distance: " + sumDis);
                            lastData = gps;
                        }
                        isFirst = false;
                    }
                }
                exerciseData.latLngs = new Gson().toJson(aLLGps);
                LogUtil.d(TAG, " exerciseData.distance: " + sumDis);
                exerciseData.haveGpsMap = 1;
                // The summed distance is multiplied by 1000 for both rows, e.g. 2.5 becomes 2500.
                exerciseDetailData.distance = exerciseData.distance = sumDis * 1000;
                LogUtil.d(TAG, "  生成截图 距离：" + exerciseData.distance);

                // The screenshot path is set only once; the EventBus post happens only when it was
                // newly set, and the row is saved in both cases.
                if (TextUtils.isEmpty(exerciseData.getScreenShortPath())) {
                    exerciseData.setScreenShortPath(HardSdk.getInstance().getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/ruilisport/" + exerciseData.getDate() + ".png");
                    SqlHelper.getInstance().saveExerciseData(exerciseData);
                    EventBus.getDefault().post(exerciseData);
                } else {
                    SqlHelper.getInstance().saveExerciseData(exerciseData);
                }
            } catch (Exception e) {
                // Any failure while building the track is printed and skipped; the detail data
                // save and the 503 report still follow.
                e.printStackTrace();
            }
        }
        // The detail row is saved only when at least one sample had a heart rate in range.
        if (oneMinDataList.size() > 0) {
            exerciseDetailData.oneMinDetailDataList = new Gson().toJson(oneMinDataList);
            SqlHelper.getInstance().saveExerciseDetailData(exerciseDetailData);
        }
        // 503 is reported whether or not anything was stored, and the chunk total returns to its
        // default 1 for the next exercise.
        mIDataCallback.onResult(null, true, 503);
        totalExerciseSum = 1;
    }

    /**
     * Reads the hex as raw bits and reinterprets them as an IEEE 754 float, e.g. 42200000 gives
     * 40.0; intValue keeps only the low 32 bits, and bit patterns such as 7FC00000 give NaN, which
     * callers filter.
     */
    public static float hexToUFloat(String hex) {
        BigInteger integer = new BigInteger(hex, 16);
        int floatBit = integer.intValue();
        return Float.intBitsToFloat(floatBit);
    }

    /**
     * Parses the BC42 summary list: a count byte, then records. Each record starts with a length
     * byte covering the whole record and a sport type byte, followed by groups of a length byte
     * covering the group, an id byte and the value. The first group also holds the 4-byte start
     * time, read directly at hex 8.
     */
    private void dealwithAllSport(String dfuData) {
        int count = DigitalTrans.hexStringToAlgorism(dfuData.substring(0, 2));
        String dataId = dfuData.substring(2, dfuData.length());

        List<OdmIndexInfo> odmIndexInfos = new ArrayList<>();

        int index = 0;
        for (int i = 0; i < count; i++) {
            // Offsets are relative to index, the start of the current record within dataId.
            int allLen = DigitalTrans.hexStringToAlgorism(dataId.substring(index + 0, index + 2));
            int type = DigitalTrans.hexStringToAlgorism(dataId.substring(index + 2, index + 4));
            int yxLen = DigitalTrans.hexStringToAlgorism(dataId.substring(index + 4, index + 6));
            int zType = DigitalTrans.hexStringToAlgorism(dataId.substring(index + 6, index + 8));
            String dateS = dataId.substring(index + 8, index + 16);
            String date = TimeUtil.formatTime(DigitalTrans.hexStringToAlgorism(DigitalTrans.reverseHexHighTwoLow(dateS)) * 1000L);
            String prefix = dataId.substring(index + 0, index + 4);
            int itemStart = index + 4;
            // Moves to the next record, e.g. allLen 0x20 = 32 bytes advances 64 hex characters.
            index = index + allLen * 2;
            String xFString = dataId.substring(itemStart, index);
            LogUtil.d(TAG, "前值：" + prefix + " 时间：" + date + " 字段长度：" + allLen + " 类型："
                    + type + " 数据项长度：" + yxLen + " 数据项类型：" + zType +
                    " 有效数据：" + xFString);
            int pos = 0;
            float energy = 0;
            int pauseTime = 0;
            int sportTime = 0;
            int avgStep = 0;
            int avgHeart = 0;
            int calo = 0;
            float dis = 0;
            // The group length includes its own two header bytes, e.g. 06 02 and four value bytes
            // is id 2 with a 4-byte value.
            while (pos < xFString.length()) {

                int xLen = DigitalTrans.hexStringToAlgorism(xFString.substring(pos + 0, pos + 2));
                int x = DigitalTrans.hexStringToAlgorism(xFString.substring(pos + 2, pos + 4));
                int valueStart = pos + 4;
                pos = pos + xLen * 2;
                String xFZhen = xFString.substring(valueStart, pos);
                LogUtil.d(TAG, "锻炼 title：" + x
                        + " xF真 值：" + xFZhen + " zlen: " + allLen);
                // Ids not listed, including the first group holding the start time, are skipped.
                switch (x) {
                    case 2://运动总时间
                        sportTime = DigitalTrans.hexStringToAlgorism(DigitalTrans.reverseHexHighTwoLow(xFZhen));
                        break;
                    case 3://总里程
                        dis = DigitalTrans.hexStringToAlgorism(DigitalTrans.reverseHexHighTwoLow(xFZhen));
                        break;
                    case 4://总能量
                        energy = DigitalTrans.hexStringToAlgorism(DigitalTrans.reverseHexHighTwoLow(xFZhen));
                        break;
                    case 7://平均心率
                        avgHeart = DigitalTrans.hexStringToAlgorism(DigitalTrans.reverseHexHighTwoLow(xFZhen));
                        break;
                    case 13:
                        avgStep = DigitalTrans.hexStringToAlgorism(DigitalTrans.reverseHexHighTwoLow(xFZhen));
                        break;
                    case 19://暂停总时间
                        pauseTime = DigitalTrans.hexStringToAlgorism(DigitalTrans.reverseHexHighTwoLow(xFZhen));
                        break;
                    case 25:
                        calo = DigitalTrans.hexStringToAlgorism(DigitalTrans.reverseHexHighTwoLow(xFZhen));
                        break;
                }
            }
            // Default app type, kept only for device type 15; unlisted types get 0 through
            // default.
            int devicelSport = 7;
            LogUtil.d(TAG, " account: " + HardSdk.getInstance().getAccount());
            // Reuses the stored row for this start time when one exists, so fields not set here
            // keep their stored values.
            ExerciseData exerciseData = SqlHelper.getInstance().getExerciseData(HardSdk.getInstance().getAccount(), date);
            if (exerciseData == null) {
                exerciseData = new ExerciseData();
            }
            exerciseData.setDate(date);
            // With no id 25 value, one is derived as avgStep * sportTime / 60, e.g. 120 and 1800
            // give 3600; the result goes into step.
            if (calo <= 0) {
                calo = (int) (avgStep * sportTime / 60f);
            }
            exerciseData.step = calo;
            exerciseData.duration = sportTime;
            exerciseData.haveGpsMap = 0;
            exerciseData.pauseTime = pauseTime;
            exerciseData.avgHeart = avgHeart;
            // Distance is written only when positive, so a stored distance otherwise stays.
            if (dis > 0) {
                exerciseData.setDistance(dis);
            }
            // The cast binds to energy first, then integer division applies, e.g. 250600 gives 250.
            int calories = (int) energy / 1000;
            // The same integer calories go into the detail row below.
            exerciseData.setCalories(calories);
            // map the device sport type to the app sport type
            switch (type) {
                // Maps the device sport type to the app type stored with setType.
                case 4:
                    devicelSport = 6;
                    break;
                case 5:
                    devicelSport = 18;
                    break;
                case 6:
                    devicelSport = 4;
                    break;
                case 7:
                    exerciseData.type = 1;
                    // Types 7, 8 and 9 set exerciseData.type before dealGps, which treats type 3
                    // differently when merging the track.
                    exerciseData = dealGps(exerciseData, pauseTime);
                    devicelSport = 1;
                    break;
                // Type 8 runs dealGps and then continues into default, so its app type becomes 0.
                case 8:
                    exerciseData.type = 0;
                    exerciseData = dealGps(exerciseData, pauseTime);
                default:
                    devicelSport = 0;
                    break;
                case 9:
                    exerciseData.type = 3;
                    exerciseData = dealGps(exerciseData, pauseTime);
                    devicelSport = 3;
                    break;
                case 10:
                    devicelSport = 17;
                    break;
                case 11:
                    devicelSport = 16;
                    break;
                case 12:
                    devicelSport = 10;
                    break;
                case 13:
                    devicelSport = 12;
                    break;
                case 14:
                    devicelSport = 2;
                    break;
                // Type 15 leaves the initial 7 in place.
                case 15:
                    break;
                case 16:
                    devicelSport = 19;
                    break;
                case 17:
                    devicelSport = 11;
                    break;
                case 18:
                    devicelSport = 20;
                    break;

            }
            // Each record's type and raw start-time hex are collected for the 502 report.
            odmIndexInfos.add(new OdmIndexInfo(type, dateS));
            exerciseData.setAccount(HardSdk.getInstance().getAccount());
            exerciseData.setType(devicelSport);
            exerciseData.haveSingleData = 0;
            exerciseData.detailDeviceType = "odm";

            SqlHelper.getInstance().saveExerciseData(exerciseData);

            // A new detail row is built for every record, taking distance from the exercise row
            // after any GPS merge.
            ExerciseDetailData exerciseDetailCMDData = new ExerciseDetailData();

            exerciseDetailCMDData.setAccount(HardSdk.getInstance().getAccount());
            exerciseDetailCMDData.setDate(date);
            exerciseDetailCMDData.setDistance(exerciseData.distance);
            exerciseDetailCMDData.duration = sportTime;
            exerciseDetailCMDData.setCalories(calories);
            exerciseDetailCMDData.setType(devicelSport);

            SqlHelper.getInstance().saveExerciseDetailData(exerciseDetailCMDData);
            LogUtil.d(TAG, "锻炼：" + new Gson().toJson(exerciseData));
        }
        // An empty list, e.g. a count of 0, reports 199; otherwise all collected indexes go out
        // with 502.
        if (odmIndexInfos.size() == 0) {
            mIDataCallback.onResult(null, true, 199);
        } else {
            mIDataCallback.onResult(odmIndexInfos, true, 502);
        }

    }

    /**
     * Adds a GPS track to an exercise from points stored between the start and start + duration +
     * pause seconds. Returns the input unchanged when FunctionUiUtils.isSupportGpsMerge is false, a
     * track is already set, no running segment is found, or anything throws.
     */
    synchronized ExerciseData dealGps(ExerciseData exerciseData, int zanTingTime) {
        // Devices without GPS merge support get the row back untouched.
        if (!FunctionUiUtils.isSupportGpsMerge(HardSdk.getInstance().getContext(), AppArgs.getInstance(HardSdk.getInstance().getContext()).getRealDeviceType())) {
            return exerciseData;
        }
        try {
            String date = exerciseData.date;
            int duration = exerciseData.duration;
            float distance = exerciseData.distance;
            // 开始时间
            String endTime = TimeUtil.formatTime(TimeUtil.toMillis(date) + duration * 1000 + zanTingTime * 1000);
            // Stored points between the start and that end time form the candidate track.
            List<GPSData> gpsDatas = SqlHelper.getInstance().getGpsData(date, endTime);
            //不包含 Gps地图数据，但有 经纬度
            if (TextUtils.isEmpty(exerciseData.getLatLngs()) && gpsDatas.size() > 0) {
                // Only rows without a track and with stored points reach the merge.
                List<List<GPSData>> latLngs = new ArrayList<>();
                List<GPSData> latLng = new ArrayList<>();
                int isZaiPao = 0;
                // Consecutive running points (isRunning 1) form segments, and the point at each
                // change of state is added to none, including the first running point after a
                // stop. A segment ended by a non-running point is kept only with more than 2
                // points; one reaching the last point is kept at any size.
                for (int i = 0; i < gpsDatas.size(); i++) {
                    if (i == 0) {
                        isZaiPao = gpsDatas.get(i).isRunning;
                    }
                    if (isZaiPao == gpsDatas.get(i).isRunning && isZaiPao == 1) {
                        latLng.add(gpsDatas.get(i));
                        if (i == gpsDatas.size() - 1 && latLng.size() > 0) {
                            latLngs.add(latLng);
                        }
                    } else {
                        if (latLng.size() > 2) {
                            latLngs.add(latLng);
                        }
                        latLng = new ArrayList<>();
                    }
                    isZaiPao = gpsDatas.get(i).isRunning;
                }
                // No qualifying segment leaves the row unchanged.
                if (latLngs.size() == 0) {
                    WriteStreamAppend.append(TAG, "gpsData 转换后 的数值大小等于 0");
                    return exerciseData;
                }
                // For type 3 the distance is recomputed from the merged track, each point
                // converted with gps84_To_Gcj02 first; other types keep the distance already
                // stored.
                if (exerciseData.type == 3) {
                    int size = latLngs.size();
                    WriteStreamAppend.append(TAG, " 骑行锻炼有地图数据 size:" + size);
                    float distance1 = 0;
                    for (int j = 0; j < size; j++) {
                        List<GPSData> _latLng = latLngs.get(j);
                        List<LatLng> l = new ArrayList<>();
                        for (GPSData gpsData : _latLng) {
                            double[] doubles = GPSUtil.gps84_To_Gcj02(gpsData.getLatitude(), gpsData.getLongitude());
                            l.add(new LatLng(doubles[0], doubles[1]));
                        }
                        distance1 += SportUtil.calcMeterDistance(1, l);
                    }
                    // A NaN sum is stored as 0.
                    if (Double.isNaN(distance1)) {
                        distance1 = 0;
                    }
                    WriteStreamAppend.append(TAG, " 距离：" + distance1);
                    exerciseData.distance = distance1;
                    exerciseData.haveGpsMap = 1;
                    exerciseData.setScreenShortPath(HardSdk.getInstance().getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/ruilisport/" + exerciseData.getDate() + ".png");
                    exerciseData.setLatLngs(new Gson().toJson(latLngs));
                    EventBus.getDefault().post(exerciseData);
                    WriteStreamAppend.append(TAG, " 骑行有地图数据：合并结果 " + new Gson().toJson(exerciseData));
                } else {
                    WriteStreamAppend.append(TAG, "exerciseData.type != Config.RIDING_TYPE  其他类型锻炼有地图数据");
                    exerciseData.haveGpsMap = 1;
                    // Reassigns the distance read at the start, so the stored value is unchanged.
                    exerciseData.distance = distance;
                    exerciseData.setLatLngs(new Gson().toJson(latLngs));
                    EventBus.getDefault().post(exerciseData);
                    WriteStreamAppend.append(TAG, " 其他类型锻炼有地图数据：合并结果 " + new Gson().toJson(exerciseData));
                }
            }
            return exerciseData;
        } catch (ParseException e) {
            // A date parse failure returns the row unchanged.
            e.printStackTrace();
            return exerciseData;
        } catch (Throwable e) {
            // Any other error returns the same object, which may already carry some of the updates
            // above.
            return exerciseData;
        }
    }

    /**
     * Detail packets announced by the last block header (54 F0, 55 F0 or 15 00).
     */
    int totalDetailReplayIndex = 0;
    /**
     * Detail packets counted so far in the current block; the block is parsed when it reaches
     * totalDetailReplayIndex - 1.
     */
    int currentIndex = 0;
    /**
     * Days of step data handled in the current sync, compared with a limit of 6 or 1 depending on
     * how old the stored step sync date is.
     */
    int dayOffset = 0;
    /**
     * Days of sleep still to request; the 55 and 64 branches count it down, and a value below 0
     * ends the sleep sync with code 4.
     */
    int sleepOffset = 1;//默认只同步昨天
    /**
     * Chunk count from BC44; 1 by default and again after each detail parse.
     */
    int totalExerciseSum = 1;
    /**
     * Number of the BC45 chunk last received.
     */
    int currentExerciseIndex = 1;
    /**
     * All BC45 chunks of one exercise joined, with the first chunk's number at the front.
     */
    String exerciseDfuDatas = "";
    /**
     * Complete BC44 payload giving the item layout of each detail sample.
     */
    String detail42DataIndex = "";
    /**
     * Set while exercise data is being transferred; the code here only writes it.
     */
    boolean isSyncExercise;

    /**
     * Lets a caller set how many days of sleep remain before the next 55 or 64 packet.
     */
    public void resetSleepStatus(int sleepOffset) {
        this.sleepOffset = sleepOffset;
    }

    /**
     * Shared accumulator for the 54, 0A, 55, 15 and 67 multi-packet replies; each header packet
     * clears or replaces it.
     */
    String stepData = "";

    /**
     * Handles command-channel packets. Single replies map to result codes, often passing part of
     * the packet as the value. Multi-packet replies (54 step detail, 0A day totals, 55 sleep, 15
     * heart rate, 67 watch ids) gather payload into stepData and parse it when the last expected
     * packet arrives; dayOffset and sleepOffset then decide whether another day is requested or
     * the step is finished. Packets matching no prefix are ignored.
     */
    private void dealWithKeyOper(String data) {
        if (data.startsWith("14")) {
            mIDataCallback.onResult(null, true, 122);
        } else if (data.startsWith("03")) {
            // Passes byte 1 as a number.
            mIDataCallback.onResult(DigitalTrans.hexStringToAlgorism(data.substring(2, 4)), true, 403);
        } else if (data.startsWith("B003")) {
            // Sub-byte 02 stores the 3 bytes after it as the factory test code, or a fixed code
            // when the packet is only 3 bytes long; lengths from 4 to 5 bytes store nothing. Any
            // other sub-byte sends command 08 with 14 zero bytes. Both paths report 350.
            if ("02".equals(data.substring(4, 6))) {
                if (data.length() >= 12) {
                    AppArgs.getInstance(HardSdk.getInstance().getContext()).setFactoryTestCode(data.substring(6, 12));
                } else if (6 == data.length()) {
                    AppArgs.getInstance(HardSdk.getInstance().getContext()).setFactoryTestCode("303030");
                }

            } else {
                String odmCommand = DigitalTrans.getODMCommand("08", "0000000000000000000000000000");
                HardSdk.getInstance().writeOdmCommand(odmCommand);
            }
            mIDataCallback.onResult(null, true, 350);
        } else if (data.startsWith("01")) {
            mIDataCallback.onResult(null, true, 6);
        } else if (data.startsWith("54")) {//计步
            LogUtil.d(TAG, "54   dayOffset: " + dayOffset + " sleepDayOffset:" + sleepOffset);
            // FF 00 closes a day with no detail: the day is counted, then 1 with the day number
            // asks for the next day, or 2 ends the step. The limit is 6 days when the stored step
            // sync date is more than one day from today, else 1; e.g. a date 3 days old allows
            // days 1 to 6.
            if (data.substring(2, 4).equals("FF") && data.substring(4, 6).equals("00")) {
                stepData = "";
                totalDetailReplayIndex = 0;
                dayOffset++;
                try {
                    if (Math.abs(DateUtils.daysBetween(TimeUtil.today(), MySharedPf.getInstance(HardSdk.getInstance().getContext()).getStepSyncDate())) > 1) {
                        if (dayOffset > 6) {
                            mIDataCallback.onResult(null, true, 2);
                        } else {
                            mIDataCallback.onResult(dayOffset, true, 1);
                        }
                    } else {
                        if (dayOffset > 1) {
                            mIDataCallback.onResult(null, true, 2);
                        } else {
                            mIDataCallback.onResult(dayOffset, true, 1);
                        }
                    }
                } catch (ParseException e) {
                    // A date parse failure reports nothing for this packet.
                    e.printStackTrace();

                }
            } else if (data.substring(2, 4).equals("F0")) {
                // Byte 2 of the F0 header is the number of detail packets that follow.
                totalDetailReplayIndex = DigitalTrans.hexStringToAlgorism(data.substring(4, 6));
                stepData = "";
                currentIndex = 0;
                // A count left above 6 from an earlier pass restarts at 0.
                if (dayOffset > 6) {
                    dayOffset = 0;//为了 重新 计算 顺序
                }
            } else {
                // Counting is by packet: with 3 announced, the third packet brings currentIndex to
                // 2 and triggers parsing. An announced count of 0 never matches, so such a block
                // is never parsed.
                if (currentIndex != totalDetailReplayIndex - 1) {
                    stepData = stepData + data.substring(2, 30);
                    currentIndex++;
                } else {
                    // Each packet adds its 14 bytes from hex 2, so items from different packets
                    // join without gaps.
                    stepData = stepData + data.substring(2, 30);
                    dealDetailStepInfo(stepData);
                    dayOffset++;
                    try {
                        if (Math.abs(DateUtils.daysBetween(TimeUtil.today(), MySharedPf.getInstance(HardSdk.getInstance().getContext()).getStepSyncDate())) > 1) {
                            if (dayOffset > 6) {
                                mIDataCallback.onResult(null, true, 2);
                            } else {
                                mIDataCallback.onResult(dayOffset, true, 1);
                            }
                        } else {
                            if (dayOffset > 1) {
                                mIDataCallback.onResult(null, true, 2);
                            } else {
                                mIDataCallback.onResult(dayOffset, true, 1);
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();

                    }

                }
            }

        } else if (data.startsWith("0A")) {
            LogUtil.d(TAG, "0A   dayOffset: " + dayOffset + " sleepDayOffset:" + sleepOffset);
            // 00 starts a day's totals; 01 00 completes the first day and reports 7 with day 1;
            // any other 01 completes a later day under the same 6-or-1 day limit as the 54 branch.
            if (data.substring(2, 4).equals("00")) {
                stepData = data.substring(2, 30);
            } else if (data.substring(2, 4).equals("01") && data.substring(4, 6).equals("00")) {
                // Two packets make one day's record: dealWithStepData reads exactly 56 hex
                // characters, the 28 from the 00 packet and the 28 from this one.
                stepData = stepData + data.substring(2, 30);
                dealWithStepData(stepData);
                // Resets the count to 1, so a new totals pass always starts from the first day.
                dayOffset = 1;
                mIDataCallback.onResult(1, true, 7);
            } else if (data.substring(2, 4).equals("01")) {
                stepData = stepData + data.substring(2, 30);
                dealWithStepData(stepData);
                dayOffset++;
                try {
                    // Past the limit, code 3 ends this pass and TimeUtil.today() is saved through
                    // MySharedPf.
                    if (Math.abs(DateUtils.daysBetween(TimeUtil.today(), MySharedPf.getInstance(HardSdk.getInstance().getContext()).getStepSyncDate())) > 1) {
                        // Past the limit, code 3 ends the pass and today is stored as the step
                        // sync date, which shortens the limit to 1 for the next sync.
                        if (dayOffset > 6) {
                            mIDataCallback.onResult(null, true, 3);
                            MySharedPf.getInstance(HardSdk.getInstance().getContext()).setStepSyncDate(TimeUtil.today());
                        } else {
                            mIDataCallback.onResult(dayOffset, true, 7);
                        }
                    } else {
                        if (dayOffset > 1) {
                            mIDataCallback.onResult(null, true, 3);
                            MySharedPf.getInstance(HardSdk.getInstance().getContext()).setStepSyncDate(TimeUtil.today());
                        } else {
                            mIDataCallback.onResult(dayOffset, true, 7);
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else if (data.startsWith("55")) {//睡眠
            LogUtil.d(TAG, "55   dayOffset: " + dayOffset + " sleepDayOffset:" + sleepOffset);
            // FF 00 means no sleep detail for the day: sleepOffset counts down, and 8 with the
            // remaining count or, once below 0, 4 is reported.
            if (data.substring(2, 4).equals("FF") && data.substring(4, 6).equals("00")) {
                stepData = "";
                totalDetailReplayIndex = 0;
                sleepOffset = sleepOffset - 1;
                if (sleepOffset < 0) {
                    mIDataCallback.onResult(null, true, 4);
                } else {
                    mIDataCallback.onResult(sleepOffset, true, 8);
                }
            } else if (data.substring(2, 4).equals("F0")) {
                totalDetailReplayIndex = DigitalTrans.hexStringToAlgorism(data.substring(4, 6));
                stepData = "";
                currentIndex = 0;
                // A negative sleepOffset left from an earlier pass is set again with the same
                // 6-or-1 test before a new block is gathered.
                if (sleepOffset < 0) {
                    try {
                        if (Math.abs(DateUtils.daysBetween(TimeUtil.today(), MySharedPf.getInstance(HardSdk.getInstance().getContext()).getStepSyncDate())) > 1) {
                            sleepOffset = 6;
                        } else {
                            sleepOffset = 1;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                // Same packet counting as the 54 branch; the last packet triggers
                // dealDetailSleepInfo and the countdown.
                if (currentIndex != totalDetailReplayIndex - 1) {
                    stepData = stepData + data.substring(2, 30);
                    currentIndex++;
                } else {
                    stepData = stepData + data.substring(2, 30);
                    dealDetailSleepInfo(stepData);
                    sleepOffset = sleepOffset - 1;
                    if (sleepOffset < 0) {
                        mIDataCallback.onResult(null, true, 4);
                    } else {
                        mIDataCallback.onResult(sleepOffset, true, 8);
                    }
                }
            }

        } else if (data.startsWith("64")) {
            LogUtil.d(TAG, "64    sleepDayOffset:" + sleepOffset);
            // A 64 packet carries a whole night; when bytes 5 to 9 are all zero nothing is saved,
            // but the day is still counted down.
            if (!(data.substring(10, 20).equals("00000000000000000000"))) {
                dealFitSleepInfo(data.substring(2, 30));
            }
            sleepOffset = sleepOffset - 1;
            if (sleepOffset < 0) {
                mIDataCallback.onResult(null, true, 4);
            } else {
                mIDataCallback.onResult(sleepOffset, true, 8);
            }
        } else if (data.startsWith("87") || data.startsWith("84") || data.startsWith("81")) {
            // Each of these three prefixes reports 200.
            mIDataCallback.onResult(null, true, 200);
        } else if (data.startsWith("03")) {
            mIDataCallback.onResult(DigitalTrans.hexStringToAlgorism(data.substring(2, 4)), true, 403);
        } else if (data.startsWith("15")) {//心率
            // FF 00 means no heart data and reports 14 right away.
            if (data.substring(2, 4).equals("FF") && data.substring(4, 6).equals("00")) {
                stepData = "";
                mIDataCallback.onResult(null, true, 14);
            } else if (data.substring(2, 4).equals("00")) {//返回具体数据长度（多少条心率数据
                totalDetailReplayIndex = DigitalTrans.hexStringToAlgorism(data.substring(4, 6));
                stepData = "";
                // Starts at 1, so with a count of 3 the second data packet triggers parsing.
                currentIndex = 1;

            } else {
                if (currentIndex != (totalDetailReplayIndex - 1)) {
                    // Heart packets skip two bytes, so each adds 13 bytes rather than 14.
                    stepData = stepData + data.substring(4, 30);
                    currentIndex++;
                } else {
                    stepData = stepData + data.substring(4, 30);
                    dealDetailHeartInfo(stepData);
                    mIDataCallback.onResult(null, true, 14);
                }
            }

        } else if (data.startsWith("13")) {
        } else if (data.startsWith("23") || data.startsWith("A3")) {
            // Both prefixes report 90.
            mIDataCallback.onResult(null, true, 90);
        } else if (data.startsWith("27") | data.startsWith("A7")) {
            mIDataCallback.onResult(null, true, 89);
        } else if (data.startsWith("69")) {

            // Sub-bytes are 01-03; hex 4-6 is a state and hex 6-8 the heart rate. State 0 with sub
            // 02, on a device where FunctionUiUtils.isSupportLiveBloodPressure is true, reports blood
            // pressure from hex 8-10 and 10-12 instead.
            if (data.substring(2, 4).equals("01") || data.substring(2, 4).equals("02") ||
                    data.substring(2, 4).equals("03")) {
                // A sub-byte outside 01 to 03 is ignored with no result.
                int xinlv = DigitalTrans.hexStringToAlgorism(data.substring(6, 8));
                int state = DigitalTrans.hexStringToAlgorism(data.substring(4, 6));
                LogUtil.d(TAG, "心率：" + xinlv);
                if (state == 0) {
                    if (FunctionUiUtils.isSupportLiveBloodPressure(HardSdk.getInstance().getContext(),
                            AppArgs.getInstance(HardSdk.getInstance().getContext()).getRealDeviceType()) && data.substring(2, 4).equals("02")) {
                        BloodPressure bloodPressure = new BloodPressure();
                        int high = DigitalTrans.hexStringToAlgorism(data.substring(8, 10));
                        int low = DigitalTrans.hexStringToAlgorism(data.substring(10, 12));
                        bloodPressure.diastolicPressure = low;
                        bloodPressure.systolicPressure = high;
                        mIDataCallback.onResult(bloodPressure, true, 515);
                    } else {
                        // State 0 without live blood pressure support, or with another sub-byte,
                        // reports the heart rate with 7; a non-zero state reports it with 5.
                        mIHeartRateListener.onHeartRateChange(xinlv, 7);
                    }
                } else {
                    mIHeartRateListener.onHeartRateChange(xinlv, 5);
                }


            }
        } else if (data.startsWith("1101")) {
            mIDataCallback.onResult(null, true, 39);

        } else if (data.startsWith("0202")) {
            mIDataCallback.onResult(null, true, 122);
        } else if (data.startsWith("0201")) {
            mIDataCallback.onResult(null, true, 123);
        } else if (data.startsWith("0203")) {
            mIDataCallback.onResult(null, true, 124);

        } else if (data.startsWith("74")) {
            ExerciseMode exerciseMode = new ExerciseMode();
            exerciseMode.type = 3;
            // Status 0 gives 135, 1 gives 140, 2 gives 138 when byte 3 is non-zero and 141
            // otherwise; any other status passes 0.
            exerciseMode.status = DigitalTrans.hexStringToAlgorism(data.substring(2, 4));
            int state = 0;
            switch (exerciseMode.status) {
                case 0:
                    state = 135;
                    break;
                case 1:
                    state = 140;
                    break;
                case 2:
                    state = DigitalTrans.hexStringToAlgorism(data.substring(6, 8)) > 0 ? 138 : 141;
                    break;
            }
            mIDataCallback.onResult(exerciseMode, true, state);
        } else if (data.startsWith("1D")) {
            // Byte 1 is passed as a number with 120.
            int state = DigitalTrans.hexStringToAlgorism(data.substring(2, 4));
            mIDataCallback.onResult(state, true, 120);
        } else if (data.startsWith("57")) {
            // The name runs from byte 1 to the byte before the last and is cut at the first 00 in
            // the hex text.
            String nameHex = data.substring(2, data.length() - 2);
            // The search is over characters, so it can match across a byte boundary, e.g. 41300041
            // gives index 3. No 00 at all yields -1, and the substring below then throws.
            int index = nameHex.indexOf("00");
            String trimmedNameHex = nameHex.substring(0, index);
            // An odd length means the cut split a byte; appending 0 restores it, e.g. 413 becomes
            // 4130.
            if (trimmedNameHex.length() % 2 == 1) {
                trimmedNameHex = trimmedNameHex + "0";
            }
            String deviceName = DigitalTrans.hexStringToString(trimmedNameHex, 2);
            mIDataCallback.onResult(deviceName, true, 115);
            LogUtil.d(TAG, " 设备名：" + deviceName);
        } else if (data.startsWith("D7")) {
            LogUtil.d(TAG, " 未获取到设备名。。。。");
            mIDataCallback.onResult(null, true, 115);
        } else if (data.startsWith("1A")) {
            LogUtil.d(TAG, " 天气。。。。");
            mIDataCallback.onResult(null, true, 88);

        } else if (data.startsWith("2A")) {
            LogUtil.d(TAG, " 表盘。。。。");
            mIDataCallback.onResult(data.substring(4, 6), true, 117);
        } else if (data.startsWith("2101")) {
            // Goals are 3-byte values read through reverseHexHighTwoLow: steps from bytes 2 to 4,
            // calories from 5 to 7, distance from 8 to 10.
            int stepGoal = DigitalTrans.hexStringToAlgorism(
                    DigitalTrans.reverseHexHighTwoLow(data.substring(4, 10)));
            int calorGoal = DigitalTrans.hexStringToAlgorism(
                    DigitalTrans.reverseHexHighTwoLow(data.substring(10, 16)));
            // Integer division, e.g. 5500 gives 5.
            int disGoal = DigitalTrans.hexStringToAlgorism(
                    DigitalTrans.reverseHexHighTwoLow(data.substring(16, 22))) / 1000;
            AppArgs.getInstance(HardSdk.getInstance().getContext()).getStepGoal();
            AppArgs.getInstance(HardSdk.getInstance().getContext()).setStepGoal(stepGoal);
            AppArgs.getInstance(HardSdk.getInstance().getContext()).setCaloriesGoal(calorGoal);
            AppArgs.getInstance(HardSdk.getInstance().getContext()).setDistanceGoal(disGoal);
            mIDataCallback.onResult(data.substring(4, 6), true, 300);
        } else if (data.startsWith("1601")) {
            mIDataCallback.onResult(data.substring(4, 6), true, 301);
        } else if (data.startsWith("26")) {
            mIDataCallback.onResult(data.substring(2, data.length() - 2), true, 303);
        } else if (data.startsWith("1F01")) {
            mIDataCallback.onResult(data.substring(4, 6), true, 302);
        } else if (data.startsWith("1901")) {
            // The weather unit flag is true only when byte 3 is exactly 01.
            AppArgs.getInstance(HardSdk.getInstance().getContext()).setWeatherUnit("01".equals(data.substring(6, 8)));
            mIDataCallback.onResult(data.substring(4, 6), true, 305);
        } else if (data.startsWith("0501")) {
            mIDataCallback.onResult(data.substring(4, 8), true, 306);
        } else if (data.startsWith("0601")) {
            mIDataCallback.onResult(data.substring(4, 14), true, 313);
        } else if (data.startsWith("77")) {
            mIDataCallback.onResult(null, true, 307);
        } else if (data.startsWith("24")) {
            mIDataCallback.onResult(data.substring(2, data.length() - 2), true, 309);
        } else if (data.startsWith("A4")) {
            mIDataCallback.onResult(data.substring(2, data.length() - 2), true, 309);
        } else if (data.startsWith("28")) {
            mIDataCallback.onResult(data.substring(2, data.length() - 2), true, 310);
        } else if (data.startsWith("A8")) {
            mIDataCallback.onResult(data.substring(2, data.length() - 2), true, 310);
        } else if (data.startsWith("59")) {
            // Passes 9 bytes starting at byte 1.
            mIDataCallback.onResult(data.substring(2, 20), true, 315);
        } else if (data.startsWith("5A")) {
            mIDataCallback.onResult(data.substring(2, 20), true, 318);
        } else if (data.startsWith("5C")) {
            mIDataCallback.onResult(data.substring(2, 18), true, 316);
        } else if (data.startsWith("5D")) {
        } else if (data.startsWith("61")) {
            mIDataCallback.onResult(data.substring(2), true, 304);
        } else if (data.startsWith("5E")) {
            mIDataCallback.onResult(data.substring(2, 10), true, 321);
        } else if (data.startsWith("DE")) {
            mIDataCallback.onResult(data.substring(2, 10), true, 321);
        } else if (data.startsWith("5F")) {
            mIDataCallback.onResult(data.substring(2, 10), true, 319);
        } else if (data.startsWith("50")) {
            mIDataCallback.onResult(null, true, 333);
        } else if (data.startsWith("A1EE")) {
            mIDataCallback.onResult(data, false, 300);
        } else if (data.startsWith("91")) {
            mIDataCallback.onResult(data.substring(2), true, 334);
        } else if (data.startsWith("90")) {
            mIDataCallback.onResult(data.substring(2), true, 335);
        } else if (data.startsWith("60") || data.startsWith("E0")) {
            mIDataCallback.onResult(data.substring(2), true, 353);
        } else if (data.startsWith("07")) {
            mIDataCallback.onResult(data.substring(2), true, 354);
        } else if (data.startsWith("67")) {
            if (data.substring(4, 6).equals("01")) {
                // Byte 2 is the packet number and byte 1 the total, so a packet where both match
                // is the last. The first packet's data starts at hex 6 with the id count; later
                // packets add from hex 8.
                stepData = data.substring(6, 38);
                if (data.substring(2, 4).equals(data.substring(4, 6))) {
                    List<String> idList = getBraceletWatchIdList(stepData);
                    mIDataCallback.onResult(idList, true, 207);
                }
            } else {
                stepData = stepData + data.substring(8, 38);
                if (data.substring(2, 4).equals(data.substring(4, 6))) {
                    List<String> idList = getBraceletWatchIdList(stepData);
                    mIDataCallback.onResult(idList, true, 207);
                }
            }
        }
    }

    /**
     * First byte is the count, then 4 bytes per id, each passed through reverseHexHighTwoLow; e.g.
     * a count of 2 reads 16 hex characters. More ids than the data holds makes substring throw.
     */
    private List<String> getBraceletWatchIdList(String subData) {
        List<String> ids = new ArrayList<>();
        int watchCount = DigitalTrans.hexStringToAlgorism(subData.substring(0, 2));
        subData = subData.substring(2);
        for (int i = 0; i < watchCount; i++) {
            String watchId = subData.substring(i * 8, (i + 1) * 8);
            watchId = DigitalTrans.reverseHexHighTwoLow(watchId);
            ids.add(watchId);
        }
        return ids;
    }

    /**
     * Heart details: a 4-byte start time, then one byte per sample at 5-minute steps. Samples
     * outside 40-220 are skipped but still advance the time. Parsing stops at the first sample
     * later than now. Blood pressure and oxygen are derived from each kept sample only where
     * FunctionUiUtils.isSupportHeartBloodPressure / isSupportBloodOxygen allow it.
     */
    private void dealDetailHeartInfo(String data) {
        // Samples start after the 4-byte time stamp, one byte each.
        String heartData = data.substring(8, data.length());
        int countSum = heartData.length() / 2;
        List<HeartRateModel> heartRateModels = new ArrayList<>();
        List<BloodPressure> bloodPressures = new ArrayList<>();
        List<BloodOxygen> bloodOxygens = new ArrayList<>();
        //时间戳
        String timeStapHex = data.substring(0, 8);
        long timeStap = DigitalTrans.hexStringToAlgorism(DigitalTrans.reverseHexHighTwoLow(timeStapHex));

        // The device time minus the zone offset; unlike the temperature records, no 8-hour term is
        // added.
        String startTime = TimeUtil.formatTime((timeStap - TimeUtil.zoneOffsetSeconds()) * 1000L);
        LogUtil.d(TAG, " 时间戳：" + timeStapHex + " timeStap: " + startTime);

        int time = 0;
        int height = Utils.getCmHeight(HardSdk.getInstance().getContext());//身高
        int weight = Utils.getKgWeight(HardSdk.getInstance().getContext());//体重
        // Age is this year minus the stored birth year, ignoring month and day; a default birth
        // date is used when none is stored.
        int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.valueOf(AppArgs.getInstance(HardSdk.getInstance()
                .getContext()).getString("birth", "1995-02-01").split("-")[0]);
        boolean supportsBloodOxygen = FunctionUiUtils.isSupportBloodOxygen(HardSdk.getInstance().getContext(), AppArgs.getInstance(HardSdk.getInstance().getContext()).getRealDeviceType());
        boolean supportsBloodPressure = FunctionUiUtils.isSupportHeartBloodPressure(HardSdk.getInstance().getContext(), AppArgs.getInstance(HardSdk.getInstance().getContext()).getRealDeviceType());
        // Sex is 0 only when the stored value equals the default string, 1 for anything else.
        int sex = AppArgs.getInstance(HardSdk.getInstance().getContext()).getString("sex", "男").equals("男") ? 0 : 1;
        for (int i = 0; i < countSum; i++) {
            String subString = heartData.substring(i * 2, (i + 1) * 2);
            int xinLv = DigitalTrans.hexStringToAlgorism(subString);
            // Skipped samples still move the time on by 5 minutes, keeping later samples in their
            // slots.
            if (xinLv < 40 || xinLv > 220) {
                time += 5;
                continue;
            }
            long timeStamp = 0;
            String currentTimeStr = TimeUtil.plusMinutes(startTime, time);//5分钟 一次
            try {
                timeStamp = TimeUtil.toMillis(currentTimeStr);
                // A sample in the future stops parsing. A parse failure leaves timeStamp 0 and the
                // sample is kept.
                if (timeStamp > System.currentTimeMillis()) {
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            HeartRateModel heartRateModel = new HeartRateModel();
            heartRateModel.currentRate = xinLv;
            heartRateModel.testMomentTime = currentTimeStr;
            heartRateModel.account = HardSdk.getInstance().getAccount();
            heartRateModel.currentRate = xinLv;
            heartRateModels.add(heartRateModel);
            // HeartRateAdditional gets the sample time in seconds with the user's body data, and
            // supplies the derived pressure and oxygen values.
            HeartRateAdditional heartRateAdditional = new HeartRateAdditional(timeStamp / 1000,
                    xinLv, height, weight, sex, age);
            if (supportsBloodPressure) {
                BloodPressure bloodPressure = new BloodPressure();
                bloodPressure.systolicPressure = heartRateAdditional.getSystolic();
                bloodPressure.diastolicPressure = heartRateAdditional.getDiastolic();
                bloodPressure.testMomentTime = currentTimeStr;
                bloodPressure.account = HardSdk.getInstance().getAccount();
                //血压
                bloodPressures.add(bloodPressure);
            }
            if (supportsBloodOxygen) {
                //血氧
                BloodOxygen bloodOxygen = new BloodOxygen();
                bloodOxygen.oxygen = heartRateAdditional.getBloodOxygen();
                bloodOxygen.testMomentTime = currentTimeStr;
                bloodOxygen.account = HardSdk.getInstance().getAccount();
                bloodOxygens.add(bloodOxygen);
            }
            time += 5;
        }
        // All three lists are saved, even when empty.
        SqlHelper.getInstance().saveHeartRates(heartRateModels);
        SqlHelper.getInstance().saveBloodOxygens(bloodOxygens);
        SqlHelper.getInstance().saveBloodPressures(bloodPressures);
    }

    /**
     * Reads one day's totals from the two 0A packets. Bytes 2 to 4 all zero mean no data and
     * nothing is stored. The first packet supplies steps used only for distance; the second
     * supplies sport time, total steps and calories. Today's totals are also sent to the step
     * listener.
     */
    private void dealWithStepData(String data) {
        if (data.substring(4, 10).equals("000000")) {
            return;
        }
        Log.i(TAG, " dealWithStepData: " + data);
        // Byte 1 is read as decimal digits, not hex, e.g. 12 means 12 days before today; a byte
        // with hex letters throws NumberFormatException.
        int offsetDay = Integer.valueOf(data.substring(2, 4));
        String dayDate = TimeUtil.daysBefore(TimeUtil.today(), offsetDay);
        int itemLen = data.length() / 28;

        String data1 = data.substring(0, 28);
        String stepInfo = data1.substring(10, 16);
        int step = DigitalTrans.hexStringToAlgorism(stepInfo);
        // e.g. 4500 steps give a distance of 4.5.
        float distance = (step / 1000f);

        String data2 = data.substring(28, 56);
        LogUtil.d(TAG, " 距离：" + data2.substring(10, 16));

        // From the second packet: bytes 5 to 6 sport time, bytes 7 to 9 total steps, bytes 10 to
        // 12 calories.
        int SportTime = DigitalTrans.hexStringToAlgorism(data2.substring(10, 14));
        int totalSteps = DigitalTrans.hexStringToAlgorism(data2.substring(14, 20));
        int KaLuLe = DigitalTrans.hexStringToAlgorism(data2.substring(20, 26));


        LogUtil.d(TAG, "运动 日期date: " + dayDate + " step: " +
                totalSteps + " calo: " + KaLuLe + " dis: " + distance + " sportTime:" + SportTime + " calo: " + KaLuLe);
        StepInfos stepInfos = SqlHelper.getInstance().getStepInfos(HardSdk.getInstance().getAccount(), dayDate);
        stepInfos.setAccount(HardSdk.getInstance().getAccount());
        stepInfos.setDates(dayDate);
        stepInfos.setStep(totalSteps);
        stepInfos.sportDuration = SportTime;
        stepInfos.setDistance(distance);
        // Integer division, e.g. 2800 becomes 2; the listener call below gets the same value.
        stepInfos.setCalories(KaLuLe / 1000);
        stepInfos.setUpLoad(0);
        SqlHelper.getInstance().saveStepInfos(stepInfos);
        // Only a record for today reaches the step listener, which must then be set.
        if (dayDate.equals(TimeUtil.today())) {
            mIStepListener.onStepChange(totalSteps, distance, KaLuLe / 1000);
        }
    }

    /**
     * Builds hourly step totals from 14-byte items, each starting with a 3-byte date. The date's
     * hex characters are used directly as the two-digit year, month and day after 20.
     */
    public void dealDetailStepInfo(String data) {
        String sampleDay = data.substring(0, 6);
        String saveDay = "20" + sampleDay.substring(0, 2) + "-" + sampleDay.substring(2, 4) + "-" + sampleDay.substring(4, 6);
        StepInfos stepInfos = SqlHelper.getInstance().getStepInfos(HardSdk.getInstance().getAccount(), saveDay);
        // Whole 14-byte items only; a trailing partial item is ignored.
        int sum = data.length() / 28;
        int hourSteps = 0;
        Map<Integer, Integer> stepHourMap = new LinkedHashMap<>();
        for (int i = 0; i < sum; i++) {
            // Skips the 3-byte date at the start of each item.
            String exceciseData = data.substring(i * 28 + 6, (i + 1) * 28);
            // Byte 2 after the date is the quarter-hour index and bytes 3 to 4 the step count,
            // read through reverseHexHighTwoLow.
            int index = DigitalTrans.hexStringToAlgorism(exceciseData.substring(4, 6));
            int end = DigitalTrans.hexStringToAlgorism(exceciseData.substring(0, 2));
            int newData = DigitalTrans.hexStringToAlgorism(DigitalTrans.reverseHexHighTwoLow(exceciseData.substring(6, 10)));
            LogUtil.d(TAG, "index: " + index + " end:" + end + " 步数：" + newData + " shuju:" + exceciseData.substring(6, 10));
            // items of the same hour are summed up
            int key = index / 4 * 60;
            // Quarter index to the first minute of its hour, e.g. index 37 gives 9 * 60 = 540.
            // hourSteps is the running total of the key seen most recently; a key not seen before
            // restarts it.
            if (stepHourMap.containsKey(key)) {
                hourSteps += newData;
            } else {
                hourSteps = newData;
            }
            stepHourMap.put(key, hourSteps);
        }
        Gson gson = new Gson();

        stepInfos.setAccount(HardSdk.getInstance().getAccount());
        stepInfos.setDates(saveDay);
        // Receives hourSteps as it stands after the loop.
        stepInfos.setStep(hourSteps);
        stepInfos.setStepOneHourInfo(stepHourMap);
        SqlHelper.getInstance().saveStepInfos(stepInfos);
        LogUtil.d(TAG, "stepHourMap: " + gson.toJson(stepInfos));

    }


    /**
     * Stores a one-night summary from one 64 packet: date, bed time and wake time as decimal
     * digits, then three 2-byte totals saved as deep, light and sober minutes. The night becomes
     * two segments: 15 minutes ending 15 minutes after bed time, then one ending at wake time.
     * Nothing is saved when all three totals are 0.
     */
    private void dealFitSleepInfo(String data) {
        String sampleDay = data.substring(0, 6);
        String saveDay = "20" + sampleDay.substring(0, 2) + "-" + sampleDay.substring(2, 4) + "-" + sampleDay.substring(4, 6);
        // A record dated today is also stored as the first sleep date.
        if (TimeUtil.today().equals(saveDay)) {
            //设置第一次同步睡眠时间
            MySharedPf.getInstance(HardSdk.getInstance().getContext()).setFirstSleepDate(TimeUtil.today());
        }
        data = data.substring(6);
        // Hours and minutes are read as decimal digits; hex letters throw NumberFormatException.
        int beginTimeHour = Integer.valueOf(data.substring(0, 2));
        int beginTiemMinute = Integer.valueOf(data.substring(2, 4));
        int autoWakeHour = Integer.valueOf(data.substring(4, 6));
        int autoWakeMinute = Integer.valueOf(data.substring(6, 8));
        int dianShui = DigitalTrans.hexStringToAlgorism(data.substring(8, 12));
        int qianShui = DigitalTrans.hexStringToAlgorism(data.substring(12, 16));
        int qingXing = DigitalTrans.hexStringToAlgorism(data.substring(16, 20));
        // Wake minus bed wrapped into 0 to 1439, e.g. 23:30 to 07:00 gives (420 - 1410 + 1440) %
        // 1440 = 450.
        int[] duraionTimeArray = {15, ((autoWakeHour * 60 + autoWakeMinute) - (beginTimeHour * 60 + beginTiemMinute) + 1440) % 1440};
        int[] sleepStatusArray = {1, 1};
        // The first point wraps past midnight, e.g. bed at 23:50 gives (1430 + 15) % 1440 = 5.
        int[] timePointArray = {(beginTimeHour * 60 + beginTiemMinute + 15) % 1440, (autoWakeHour * 60 + autoWakeMinute) % 1440};
        int totalTime = dianShui + qianShui + qingXing;
        if (totalTime > 0) {
            List<SleepModel> sleepModels = new ArrayList<>();
            SleepModel sleepModel = new SleepModel();
            sleepModel.account = HardSdk.getInstance().getAccount();
            sleepModel.duraionTimeArray = duraionTimeArray;
            sleepModel.sleepStatusArray = sleepStatusArray;
            sleepModel.timePointArray = timePointArray;
            sleepModel.deepTime = dianShui;
            sleepModel.lightTime = qianShui;
            sleepModel.totalTime = totalTime;
            sleepModel.soberTime = qingXing;
            sleepModel.date = saveDay;
            sleepModels.add(sleepModel);
            SqlHelper.getInstance().saveSleepModels(sleepModels);
        }
    }

    /**
     * Detailed sleep. The raw data stored for TimeUtil.daysBefore(saveDay, 1) is placed in front of
     * this day's data, so a night that began before midnight can be found. This day's raw data is saved
     * first, for use by the next call. Items are 14 bytes and begin with a 3-byte date.
     */
    private void dealDetailSleepInfo(String data) {
        String sampleDay = data.substring(0, 6);
        String saveDay = "20" + sampleDay.substring(0, 2) + "-" + sampleDay.substring(2, 4) + "-" + sampleDay.substring(4, 6);
        // Empty or earlier raw data for the day before is placed in front of this day's data for
        // the search below.
        String previousDayData = SqlHelper.getRawSleep(TimeUtil.daysBefore(saveDay, 1));
        LogUtil.d(TAG, "新睡眠数据日期：" + saveDay + " 数据：" + data);
        LogUtil.d(TAG, "昨日数据：" + TimeUtil.daysBefore(saveDay, 1) + " 数据：" + previousDayData);
        if (TimeUtil.today().equals(saveDay)) {
            //设置第一次同步睡眠时间
            MySharedPf.getInstance(HardSdk.getInstance().getContext()).setFirstSleepDate(TimeUtil.today());
        }
        List<Integer> timePointArray = new ArrayList<>();
        List<Integer> sleepStatusArray = new ArrayList<>();
        List<Integer> duraionTimeArray = new ArrayList<>();
        // Items from both days keep their own date prefixes, so every item can be dated.
        String oldSubData = previousDayData + data;
        int newItemLen = oldSubData.length() / 28;
        LogUtil.d(TAG, "合并后：" + oldSubData);
        WriteStreamAppend.append(TAG, "合并睡眠" + oldSubData);
        // This day's raw data is stored before parsing, so it is kept even when no night is found
        // below.
        SqlHelper.saveRawSleep(saveDay, data);
        // search backwards for the item where this night's sleep starts
        int n = newItemLen - 1;
        // Runs from the last item backwards; stopping sets n to the item where this night's sleep
        // starts.
        while (true) {
            // With no start found, parsing begins at the first item.
            if (n < 0) {
                n = 0;
                break;
            }
            // Skips each item's 3-byte date.
            String str1 = oldSubData.substring(n * 28 + 6, (n + 1) * 28);
            int hour = DigitalTrans.hexStringToAlgorism(str1.substring(0, 2));
            // A status-1 item with quarter index above 72 (after 18:00) or below 24 (before 06:00)
            // may open the night. In this day's data only an index below 24 is accepted; in the
            // previous day's data an index above 72 is accepted, and one below 72 returns without
            // saving.
            if (DigitalTrans.hexStringToAlgorism(str1.substring(10, 12)) == 1 && (hour > 72 || hour < 24)) {
                String sampleDayBefor = oldSubData.substring(n * 28, n * 28 + 6);
                String saveDayBefor = "20" + sampleDayBefor.substring(0, 2) + "-" + sampleDayBefor.substring(2, 4) + "-" + sampleDayBefor.substring(4, 6);
                if (!saveDayBefor.equals(saveDay) || hour <= 72) {
                    if (!saveDayBefor.equals(saveDay) && hour < 72) {
                        LogUtil.d(TAG, " 当天 睡眠日期：" + saveDay + " yyMMdd_Y: " + sampleDayBefor + " 此为前一天的睡眠，结束");
                        return;
                    }
                    break;
                }
            }
            n--;
        }
        int soberTime = 0;
        int deepTime = 0;
        boolean isSleeping = false;
        boolean isSleepEnd = false;
        // Walks forward from the found start until the first end after a sleep start.
        for (; n < newItemLen; n++) {
            String str1 = oldSubData.substring(n * 28 + 6, (n + 1) * 28);
            int hour = DigitalTrans.hexStringToAlgorism(str1.substring(0, 2));
            int quality = DigitalTrans.hexStringToAlgorism(str1.substring(6, 8));
            int sleepTime = DigitalTrans.hexStringToAlgorism(str1.substring(8, 10));
            int sleepStatus = DigitalTrans.hexStringToAlgorism(str1.substring(10, 12));
            // The hour byte counts quarter hours from midnight, e.g. 90 is 22:30.
            int realHour = hour / 4;
            int realMinue = (hour % 4) * 15;
            int startPoint = realHour * 60 + realMinue;
            int sleepTimePoint = startPoint + sleepTime;
            int endMinue = realMinue + sleepTime;
            if (sleepStatus == 1 && (hour > 72 || hour < 24)) {
                // This checks the date of the first merged item, not of the current one; with no
                // previous data stored that is this day, and a start after 18:00 then ends the
                // method with nothing saved.
                String sampleDayBefor = oldSubData.substring(0, 6);
                String saveDayBefor = "20" + sampleDayBefor.substring(0, 2) + "-" + sampleDayBefor.substring(2, 4) + "-" + sampleDayBefor.substring(4, 6);
                LogUtil.d(TAG, " 睡眠日期：" + saveDayBefor + " yyMMdd_Y: " + sampleDayBefor);
                if (saveDayBefor.equals(saveDay) && hour > 72) {
                    return;
                }
                // A start item's point is its quarter start plus 15 minutes.
                sleepTimePoint = startPoint + 15;
                LogUtil.d(TAG, "开始睡眠: " + realHour + " 时 :" + (realMinue + (15 - sleepTime)) + " 分 endPoint:" + sleepTimePoint);
                // Each new start clears the arrays, so only the last start before an end is kept.
                timePointArray = new ArrayList<>();
                sleepStatusArray = new ArrayList<>();
                duraionTimeArray = new ArrayList<>();
                isSleeping = true;
            } else if (sleepStatus == 2) {
                LogUtil.d(TAG, "结束睡眠" + realHour + " 时 :" + endMinue + " 分");
                WriteStreamAppend.append(TAG, "结束睡眠" + realHour + " 时 :" + endMinue + " 分");
                // An end item closes the night only after a start; earlier end items are ignored.
                if (isSleeping) {
                    isSleepEnd = true;
                }
            }
            if (isSleeping) {
                duraionTimeArray.add(sleepTime);//间隔时长
                timePointArray.add(sleepTimePoint % 1440);//终点数(过12点后从0开始）
                // Quality above 127 is status 2, 51 to 127 status 1, 0 to 50 status 0; status 2
                // minutes add to soberTime and status 0 minutes to deepTime.
                if (quality > 127) {
                    sleepStatusArray.add(2);
                    soberTime += sleepTime;
                } else if (quality > 50) {
                    sleepStatusArray.add(1);
                } else {
                    sleepStatusArray.add(0);
                    deepTime += sleepTime;
                }
            }
            // The end item itself is still recorded, since it was added above before isSleeping is
            // cleared.
            if (sleepStatus == 2) {
                isSleeping = false;
            }
            // Items after the first end are ignored.
            if (isSleepEnd) {
                break;
            }
        }
        WriteStreamAppend.append(TAG, "timePointArray:"
                + new Gson().toJson(timePointArray + " dura:" + new Gson().toJson(duraionTimeArray)) + " ");
        // No start found means nothing is saved.
        if (timePointArray.size() == 0) {
            return;
        }
        // Total runs from the first segment's start (its point minus its length) to the last
        // point, wrapped past midnight, e.g. first point 1395 with length 15 and last point 420
        // gives 420 - 1380 + 1440 = 480.
        int totalTime = timePointArray.get(timePointArray.size() - 1) - ((timePointArray.get(0) - duraionTimeArray.get(0)));
        if (totalTime < 0) {
            totalTime += 1440;
        }
        // Light time is what is left of the total after deep and sober minutes.
        correctSleepArray(saveDay, sleepStatusArray, duraionTimeArray, timePointArray, totalTime, totalTime - deepTime - soberTime, deepTime);

    }

    /**
     * Merges runs of equal status into one segment each, summing their lengths, and saves the
     * result as one SleepModel when totalTime is positive.
     */
    void correctSleepArray(String date, List<Integer> sleepStatusArray, List<Integer> duraionTimeArray, List<Integer> timePointArray, int totalTime, int lightTime, int deepTime) {

        List<Integer> newSleepArr = new ArrayList<>();
        List<Integer> newSleepStatus = new ArrayList<>();
        List<Integer> newSleepduraion = new ArrayList<>();

        // merge consecutive items with the same sleep status
        int len = sleepStatusArray.size();
        int step;
        // step counts the items absorbed into the current run, so i jumps past the whole run.
        for (int i = 0; i < len; i = i + step + 1) {
            int duration = duraionTimeArray.get(i);
            int status = sleepStatusArray.get(i);
            step = 0;
            for (int n = i + 1; n < sleepStatusArray.size() && status == sleepStatusArray.get(n); n++) {
                duration = duration + duraionTimeArray.get(n);
                step++;
            }
            newSleepStatus.add(status);
            newSleepduraion.add(duration);
            // The merged point is the run's first point plus the added length, e.g. points 100,
            // 115 and 130 with 15 minutes each give length 45 and point 130.
            newSleepArr.add((timePointArray.get(i) + duration - duraionTimeArray.get(i)) % 1440);
        }

        int[] timePointArray1 = new int[newSleepStatus.size()];
        int[] sleepStatusArray1 = new int[newSleepStatus.size()];
        int[] duraionTimeArray1 = new int[newSleepStatus.size()];
        // Copies the merged lists into arrays of equal length for the model.
        for (int i = 0; i < timePointArray1.length; i++) {
            sleepStatusArray1[i] = newSleepStatus.get(i);
            duraionTimeArray1[i] = newSleepduraion.get(i);
            timePointArray1[i] = newSleepArr.get(i);
        }

        if (totalTime > 0) {
            List<SleepModel> sleepModels = new ArrayList<>();
            SleepModel sleepModel = new SleepModel();
            sleepModel.account = HardSdk.getInstance().getAccount();
            sleepModel.duraionTimeArray = duraionTimeArray1;
            sleepModel.sleepStatusArray = sleepStatusArray1;
            sleepModel.timePointArray = timePointArray1;
            sleepModel.deepTime = deepTime;
            sleepModel.lightTime = lightTime;
            sleepModel.totalTime = totalTime;
            // Sober time is recomputed from the totals instead of from the merged segments.
            sleepModel.soberTime = totalTime - deepTime - lightTime;

            sleepModel.date = date;
            sleepModels.add(sleepModel);
            SqlHelper.getInstance().saveSleepModels(sleepModels);
        }
    }

    /**
     * Receives live heart rates from the 69 branch, which calls it without a null check.
     */
    public void setHeartRateListener(IHeartRateListener listener) {
        mIHeartRateListener = listener;
    }

    public void setBloodPressureListener(IBloodPressureListener listener) {
        mIBloodPressureListener = listener;
    }

    /**
     * Receives today's totals from dealWithStepData.
     */
    public void setStepListener(IStepListener listener) {
        mIStepListener = listener;
    }

    public void setSleepListener(ISleepListener listener) {
        mISleepListener = listener;
    }

    /**
     * Must be set before any packet arrives, since every branch reports through it.
     */
    public void setDataCallback(IDataCallback callback) {
        this.mIDataCallback = callback;
    }

    /**
     * Takes a WriteCommand and stores it in the IDataReceiveCallBack field, which compiles only
     * because WriteCommand is an IDataReceiveCallBack.
     */
    public void setDataReceiveCallBack(WriteCommand mDataReceiveCallBack) {
        this.mDataReceiveCallBack = mDataReceiveCallBack;
    }


    void getIdByString(int type, String id) {
    }
}
