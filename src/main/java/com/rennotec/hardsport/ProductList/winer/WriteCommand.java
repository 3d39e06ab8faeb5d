/*
 * Builds command packets for a BLE device and writes them through the BluetoothLeService it is
 * given. It also drives firmware and file transfers that move one step forward each time the
 * device replies. The constructor registers the instance with DataProcessing, so device replies
 * come back into the IDataReceiveCallBack methods here. Those methods and the senders share three
 * pieces of state: the image in firmWare, the 1-based chunk index currentSerial and transFileType.
 * A transfer sends a header first (bc01 then bc02 for firmware, bc31 for files). Each
 * acknowledgement then triggers the next 1024-byte chunk until a closing bc04 or bc33 command is
 * written.
 */
package com.rennotec.hardsport.ProductList.winer;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.rennotec.hardsport.ProductList.BluetoothLeService;
import com.rennotec.hardsport.ProductList.HardSdk;
import com.rennotec.hardsport.ProductList.ModelConfig;
import com.rennotec.hardsport.ProductList.utils.Config;
import com.rennotec.hardsport.ProductList.utils.SyncUtil;
import com.rennotec.hardsport.ProductNeed.Jinterface.IDataReceiveCallBack;
import com.rennotec.hardsport.app.MyApplication;
import com.rennotec.hardsport.utils.AppArgs;
import com.rennotec.hardsport.utils.CompressUtils;
import com.rennotec.hardsport.utils.DigitalTrans;
import com.rennotec.hardsport.utils.Firebase;
import com.rennotec.hardsport.utils.HttpDownloader;
import com.rennotec.hardsport.utils.LogUtil;
import com.rennotec.hardsport.utils.MD5Util;
import com.rennotec.hardsport.utils.NetUtils;
import com.rennotec.hardsport.utils.Utils;
import com.rennotec.hardsport.utils.WriteStreamAppend;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 发送命令处理类
 */
public class WriteCommand implements IDataReceiveCallBack {

    /**
     * Every write and read in this class goes through this service; it is set once in the
     * constructor.
     */
    private final BluetoothLeService bluetoothLeService;

    public WriteCommand(BluetoothLeService bluetoothLeService) {
        // Registration happens here, so device replies handled by DataProcessing can reach this
        // object's callback methods as soon as it is constructed.
        this.bluetoothLeService = bluetoothLeService;
        // 注册数据回调
        DataProcessing.getInstance().setDataReceiveCallBack(this);
    }

    final String TAG = WriteCommand.class.getSimpleName();

    public void correctTime() {
    }

    public void openFuncRemind(int type, boolean open) {
    }

    public void setAlarmClock(int alarmType, byte alarmByte, int hour, int min, boolean open, String lable, String timeTwelve) {
    }

    public void setTakePhoto(String value) {
    }

    public void setUnLostRemind(boolean unLost) {
    }

    private byte[] getCommand1Char() {
        return new byte[20];
    }


    public void command1() {
        byte[] command = getCommand1Char();
        bluetoothLeService.writeCommand(command);
    }

    public void command2() {
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the constructing thread, so this
     * class must be created on a thread that has one, normally the main thread.
     */
    Handler mHandler = new Handler() {
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The runnable's only work is to post itself again after 1000 ms, so once started it
            // repeats until removeCallbacks removes it.
            mHandler.postDelayed(this, 1000);// 间隔1秒

        }
    };

    /**
     * 设置测试心率
     */
    public void sendRateTestCommand(int value) {

        // A value of 2 starts the one-second loop and 3 stops it; any other value does nothing.
        // removeCallbacks drops every pending post of runnable, so a single 3 stops the loop even
        // if 2 was sent more than once.
        if (value == 2) {

            mHandler.postDelayed(runnable, 1000);
        } else if (value == 3) {
            mHandler.removeCallbacks(runnable);
        }

    }

    public void getRealtimeData() {
        // The fixed hex command is converted to bytes by hex2byte and written as one packet.
        String realtimeDataCommand = "68060100006F16";
        byte[] commandBytes = DigitalTrans.hex2byte(realtimeDataCommand);
        bluetoothLeService.writeCommand(commandBytes);
    }

    public void findBand(int millis) {
        // The command is built by getODMCommand with code "50" and a fixed body; sendHexString
        // then splits it into writes of at most 20 bytes.
        String sos = DigitalTrans.getODMCommand("50", "55aa000000000000000000000000");
        this.sendHexString(sos);
    }

    int findNum = 0;
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // A message with what == 1 calls notifyMessage with type 0 and empty text, and
            // notifyMessage returns at its empty-text check.
            if (msg.what == 1) {
                notifyMessage(0, "");
            }
        }
    };


    /**
     * Encodes the text as UTF-8 and hex-encodes it. It then writes it in numbered packets of 11
     * data bytes under code "72". Each packet carries the type, the total packet count and its own
     * 1-based order before the data.
     */
    public void notifyMessage(int type, String dataText) {
        try {
            LogUtil.d(TAG, "key: " + type + " 内容：" + dataText);
            if (TextUtils.isEmpty(dataText)) {
                return;
            }
            String hexStr = DigitalTrans.byteArrHexToString(dataText.getBytes("utf-8"));
            // Each byte is two hex characters, so bodyLen is the UTF-8 byte count.
            int bodyLen = hexStr.length() / 2;
            // Only the first 252 bytes count toward the packet total. For longer text, 252 / 11 +
            // 1 = 23 packets carry 253 bytes and the rest is never sent.
            int backLen = bodyLen > 252 ? 252 : bodyLen;
            // 发送包的数量
            int packageNum = backLen / 11 + 1;

            // 第几个包
            int orderNum = 1;
            // 每次发送的字节
            int dataLen = 22;

            while (orderNum <= packageNum) {
                int start = (orderNum - 1) * dataLen;
                String data;
                // While more hex remains beyond this packet, a full 22-character slice is taken.
                // Otherwise the tail is taken and padded with "00" up to 22 characters (11 bytes).
                if (hexStr.length() > orderNum * dataLen) {
                    data = hexStr.substring(start, orderNum * dataLen);
                } else {
                    data = hexStr.substring(start, hexStr.length());

                    while (data.length() < dataLen) {
                        data = data + "00";
                    }
                }

                // The fields are concatenated in the order type, packet count, packet order, data,
                // and wrapped by getODMCommand.
                String msg = DigitalTrans.getODMCommand("72", DigitalTrans.algorismToHEXString(type) + DigitalTrans.algorismToHEXString(packageNum) +
                        DigitalTrans.algorismToHEXString(orderNum) + data);
                orderNum++;

                // Each numbered packet goes out as its own writeCommand call, in order.
                byte[] commandBytes = DigitalTrans.hex2byte(msg);
                bluetoothLeService.writeCommand(commandBytes);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * 清空数据
     */
    public void deleteDevicesAllData() {
        String controlData = "FF6666000000000000000000000000CB";
        // The control string is shorter than 40 hex characters, so sendHexString writes it in a
        // single packet.
        this.sendHexString(controlData);
    }



    /**
     * Holds the 1-based index of the 1024-byte chunk being sent. The firmware and file transfers
     * share it. An initial device acknowledgement resets it to 1, and each chunk acknowledgement
     * advances it.
     */
    int currentSerial = 1;

    /**
     * 发送数据通过蓝牙设备
     *
     * @param hexString
     */
    public void sendHexString(String hexString) {
        // 40 hex characters make 20 bytes, the largest packet written. A 50-character string
        // becomes a 20-byte write followed by a 5-byte write. A string of exactly 40 characters
        // skips the loop and goes out as one write.
        int maxLen = 20 * 2;
        while (hexString.length() > maxLen) {
            String smallStr = hexString.substring(0, maxLen);
            byte[] packet = DigitalTrans.hex2byte(smallStr);
            bluetoothLeService.writeCommand(packet);
            hexString = hexString.substring(maxLen, hexString.length());

        }

        byte[] lastPacket = DigitalTrans.hex2byte(hexString);
        bluetoothLeService.writeCommand(lastPacket);
    }


    /**
     * 按20字节分包发送数据字符串
     *
     * @param hexString 发送字符串,
     */
    public void sendOdm2HexString(String hexString) {

        // Splits the data the same way as sendHexString but writes each piece through
        // writOdm2Characteristic, the wrapper that passes true as the last argument.
        int maxLen = 20 * 2;

        while (hexString.length() > maxLen) {
            String smallStr = hexString.substring(0, maxLen);

            this.writOdm2Characteristic(DigitalTrans.hex2byte(smallStr));
            hexString = hexString.substring(maxLen, hexString.length());

        }
        writOdm2Characteristic(DigitalTrans.hex2byte(hexString));
    }

    /**
     * 按20字节分包发送数据字符串
     *
     * @param hexString 发送字符串,
     */
    public void sendOdm2HexStringNoquene(String hexString) {

        // Same splitting as sendOdm2HexString, but each piece goes through
        // writOdm2CharacteristicNoQuene, which passes false.
        int maxLen = 20 * 2;

        while (hexString.length() > maxLen) {
            String smallStr = hexString.substring(0, maxLen);

            this.writOdm2CharacteristicNoQuene(DigitalTrans.hex2byte(smallStr));
            hexString = hexString.substring(maxLen, hexString.length());

        }
        writOdm2CharacteristicNoQuene(DigitalTrans.hex2byte(hexString));
    }


    public void writOdm2Characteristic(byte[] data) {
        // The service and characteristic are read from the ModelConfig singleton on every call, so
        // any change there affects the next write.
        bluetoothLeService.writeCharacteristic(data, ModelConfig.getInstance().odm2Service, ModelConfig.getInstance().odm2Write, true);
    }

    public void writOdm2CharacteristicNoQuene(byte[] data) {
        // All chunk data in the transfers below goes through this variant, which passes false as
        // the last argument.
        bluetoothLeService.writeCharacteristic(data, ModelConfig.getInstance().odm2Service, ModelConfig.getInstance().odm2Write, false);
    }


    /**************************************************
     * 更新固件
     ***********************************************/
    byte[] firmWare;

    /**
     * Starts a firmware update. It marks sync state 6, keeps the image for the chunk senders and
     * writes the bc01 init command. The device's reply to this command is handled by
     * onTransFirmFile or onReceiveBackPackage.
     */
    public void sendFimeWarmByte(byte[] firmWare) {
        // While sync state is 6, onReceiveLanguagePicture returns without sending anything.
        AppArgs.getInstance(HardSdk.getInstance().getContext()).setSyncState(6);
        this.firmWare = firmWare;
        String data = "bc010000ffff";
        WriteStreamAppend.append(TAG, " 固件初始化:" + data);
        bluetoothLeService.writeCharacteristic(DigitalTrans.hex2byte(data), ModelConfig.getInstance().odm2Service, ModelConfig.getInstance().odm2Write, false);
    }

    final int ERROR = 0;
    int gjSize = 0;

    /**
     * Handles firmware transfer replies. Hex characters 2-4 hold the step (01 init, 02 header, 03
     * chunk, 04 verify), and the body starts at character 12 with a status byte where "00" means
     * accepted. A reply shorter than 14 characters throws from substring. It follows the same
     * steps as onTransFirmFile, but on init success it sets sync state 6 instead of calling
     * SyncUtil.setFirmware.
     */
    public void onReceiveBackPackage(String bufferData) {

        if ("01".equals(bufferData.substring(2, 4))) {
            // A fresh init reply restarts chunk numbering, so the header reply that follows sends
            // chunk 1.
            currentSerial = 1;
            String dataBody = bufferData.substring(12, bufferData.length());
            if ("00".equals(dataBody.substring(0, 2))) {
                LogUtil.d(TAG, " 固件初始化 成功");

                gjSize = firmWare.length;
                // The header payload is "01", then the image length as 8 hex digits reordered by
                // reverseHexHighTwoLow, then the CRC of the whole image, then odmCheckSum of the
                // image.
                String data = "01" + DigitalTrans.reverseHexHighTwoLow(DigitalTrans.algorismToHEXString(firmWare.length, 8)) + DigitalTrans.getAfterCrcData(firmWare) + DigitalTrans.odmCheckSum(firmWare);
                // "0900" is a fixed length field. The payload built above must keep the size that
                // field states.
                String sendData = "bc02" + "0900" + DigitalTrans.getAfterCrcData(data) + data;
                bluetoothLeService.writeCharacteristic(DigitalTrans.hex2byte(sendData), ModelConfig.getInstance().odm2Service, ModelConfig.getInstance().odm2Write, false);
                // 发送开始升级命令
                AppArgs.getInstance(HardSdk.getInstance().getContext()).setSyncState(6);

            } else {
                // Statuses 05 and 06 are reported to the callback as 512 and 511. Any other
                // non-zero status ends the flow with no further write.
                if ("05".equals(dataBody.substring(0, 2))) {
                    firmProgressCallback.onPicTransState(512);
                }
                if ("06".equals(dataBody.substring(0, 2))) {
                    firmProgressCallback.onPicTransState(511);
                }
            }
        } else if ("02".equals(bufferData.substring(2, 4))) {
            String dataBody = bufferData.substring(12, bufferData.length());
            if ("00".equals(dataBody.substring(0, 2))) {
                // The device accepted the header, so chunk sending starts at currentSerial, which
                // the init reply set to 1.
                sendFirmSerial(currentSerial);
                return;
            } else {
                LogUtil.d(TAG, " 升级初始化错误。。。。。" + currentSerial);
                // When the header is rejected, the current chunk is resent only if sending has
                // already passed chunk 1.
                if (currentSerial > 1) {
                    sendFirmSerial(currentSerial);
                }
            }
        } else if ("03".equals(bufferData.substring(2, 4))) {
            String dataBody = bufferData.substring(12, bufferData.length());

            if ("00".equals(dataBody.substring(0, 2))) {
                // Only an accepted chunk advances the index. On an error the same chunk is sent
                // again, so every 03 reply triggers exactly one more chunk write.
                currentSerial++;
            } else {
                LogUtil.d(TAG, " 发送包错误。。。。。" + currentSerial);
            }
            sendFirmSerial(currentSerial);
        } else if ("04".equals(bufferData.substring(2, 4))) {

            String dataBody = bufferData.substring(12, bufferData.length());

            // Verification passed, so bc050000ffff is written to close the update.
            if ("00".equals(dataBody.substring(0, 2))) {
                LogUtil.d(TAG, " 校验正确。。。。 升级结束。");
                // 升级完毕
                String sendData = "bc050000";
                byte[] backData = DigitalTrans.hex2byte(sendData + "ffff");
                bluetoothLeService.writeCharacteristic(backData, ModelConfig.getInstance().odm2Service, ModelConfig.getInstance().odm2Write, false);
            } else {
                LogUtil.d(TAG, " 升级校验错误。。。。。");
            }
        }
    }

    /**
     * Called directly, without a null check, during transfers, so it must be set through
     * setIFrimProgressCallback before any transfer starts.
     */
    IFirmProgressCallback firmProgressCallback;

    public void setIFrimProgressCallback(IFirmProgressCallback firmProgressCallback) {
        this.firmProgressCallback = firmProgressCallback;
    }

    /**
     * 读取版本
     */
    public void readVersion() {
        // Only issues the read request; the value comes back asynchronously through the service,
        // not as a return value.
        bluetoothLeService.readCharacteristic(ModelConfig.getInstance().deviceInfoService, ModelConfig.getInstance().firmwareRevision);
    }

    //读取硬件参数
    public void readHardVersion() {
        bluetoothLeService.readCharacteristic(ModelConfig.getInstance().deviceInfoService, ModelConfig.getInstance().hardwareRevision);
    }


    /**
     * Records which path started a picture transfer: 5 for a downloaded file, 7 for inline
     * contents, 8 for a language picture. sendPicFileValidByte reads it to choose the header's
     * leading byte.
     */
    int transFileType = 0;

    /**
     * Collects the download subscriptions started by onReceivePictureName and onTransFile.
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Both paths are made canonical, which resolves ".." segments, and the target must begin with
     * the base path plus a separator. With folder ".../readtmp/", the name "a.bin" passes, while
     * "../a.bin" resolves outside the folder and fails. Empty names and names that resolve to the
     * folder itself fail too.
     */
    private static boolean isInsideFolder(String folder, String fileName) throws IOException {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        File base = new File(folder).getCanonicalFile();
        File target = new File(base, fileName).getCanonicalFile();
        return target.getPath().startsWith(base.getPath() + File.separator);
    }

    /**
     * 获取图片名称 然后拉取
     */
    public void onReceivePictureName(final String sendPic, final int picType, boolean netFile, final String contents) {
        // A network file is downloaded on an IO thread, checked, then sent from the main thread.
        // Otherwise the contents string itself is sent as the file body.
        if (netFile) {
            AppArgs.getInstance(HardSdk.getInstance().getContext()).setSyncPictureState(5);
            transFileType = 5;
            compositeDisposable.add(Flowable.just(0).
                    map(new Function<Integer, byte[]>() {
                        @Override
                        public byte[] apply(Integer integer) throws Exception {

                            // The name is checked before any download, so a name that resolves
                            // outside readtmp never reaches the downloader.
                            if (!isInsideFolder(HardSdk.getInstance().getContext().getExternalFilesDir("").getPath() + "/readtmp/", sendPic)) {
                                return null;
                            }
                            // The file name is appended to a fixed base URL and downloaded into
                            // the readtmp folder under the same name.
                            String fileUrl = "http://files.example:8090/fw/ui/" + sendPic;
                            int downResult = HttpDownloader.downloadFile(fileUrl, HardSdk.getInstance().getContext().
                                    getExternalFilesDir("").getPath() + "/readtmp/", sendPic);
                            WriteStreamAppend.append(TAG, " 拉取文件名: " + sendPic);
                            byte[] picbyte = null;
                            // A download result of 0 is the only result treated as success;
                            // anything else leaves picbyte null.
                            if (downResult == 0) {
                                String folderPath = HardSdk.getInstance().getContext().getExternalFilesDir("").getPath() + "/readtmp/";
                                // 文件名以文件MD5的中间16位开头才算完整
                                if (sendPic.startsWith(MD5Util.getMD5(new File(folderPath + sendPic)).substring(8, 24))) {
                                    // The whole downloaded file is read into memory, since the
                                    // chunk senders slice it by byte offset.
                                    picbyte = DigitalTrans.File2String(folderPath + sendPic);
                                }
                            }
                            return picbyte;
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<byte[]>() {
                        @Override
                        public void accept(byte[] picbyte) throws Exception {

                            if (picbyte == null) {
                                firmProgressCallback.onPicTransState(0);
                                WriteStreamAppend.append(TAG, " 拉取图片 时网络 出问题");
                                return;
                            }

                            // Runs on the main thread because of observeOn. The header write
                            // starts the bc31 exchange that onReceivePicPackage continues.
                            sendPicFileValidByte(picbyte, sendPic);

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Any error in download, check or read reports state 0 to the
                            // callback. A "ui_lost" event with phone model, OS release, device
                            // name, file name and bracelet version is logged only when a network
                            // connection exists.
                            firmProgressCallback.onPicTransState(0);
                            WriteStreamAppend.append(TAG, " 拉取图片 时网络 出问题");
                            if (NetUtils.isConnected(HardSdk.getInstance().getContext())) {
                                Bundle bundle = new Bundle();
                                bundle.putString("phoneType", Build.MODEL);
                                bundle.putString("version", Build.VERSION.RELEASE);
                                bundle.putString("devName", MyApplication.deviceName);
                                bundle.putString("lostUiFileName", sendPic);
                                bundle.putString("phoneVersion", AppArgs.getInstance(HardSdk.getInstance().getContext()).getOdmBraceletVersion());
                                Firebase.getInstance(HardSdk.getInstance().getContext()).logEvent("ui_lost", bundle);
                            }
                        }
                    }));
        } else {
            transFileType = 7;
            AppArgs.getInstance(HardSdk.getInstance().getContext()).setSyncPictureState(7);
            try {
                LogUtil.d(TAG, " 传输 文件名：" + sendPic + " 文件内容：" + contents);
                // Inline contents are sent as their UTF-8 bytes under the given name.
                sendPicFileValidByte(contents.getBytes("utf-8"), sendPic);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 接收到 app 语言 图片
     */
    public void onReceiveLanguagePicture(String languageName, final byte[] languageData) {
        transFileType = 8;
        // The transfer type and picture state are set before the firmware check, so they change
        // even when the send is skipped.
        AppArgs.getInstance(HardSdk.getInstance().getContext()).setSyncPictureState(8);
        // A language picture is not sent while a firmware update holds sync state 6.
        if (AppArgs.getInstance(HardSdk.getInstance().getContext()).getSyncState() == 6) {
            return;
        }
        sendPicFileValidByte(languageData, languageName);
    }

    public void onReceivePicPackage(final String bufferData) {
        LogUtil.d(TAG, " 图片升级：" + currentSerial);

        // The exact start acknowledgement resets numbering and sends chunk 1. The other two checks
        // are prefix matches, so only replies that begin with these exact bytes advance the
        // transfer, and any other reply is ignored.
        if ("BC310100BF4000".equals(bufferData)) {
            currentSerial = 1;
            sendPictureSerial(currentSerial);
            return;
        } else if (bufferData.startsWith("BC320100BF4000")) {

            // Each chunk acknowledgement advances the index and sends the next chunk; this method
            // has no resend path.
            currentSerial++;
            sendPictureSerial(currentSerial);
        } else if (bufferData.startsWith("BC330100BF4000")) {
            // The completion reply is acted on only when the picture state is 12. The state is
            // then set to -1 and 320 is reported.
            if (AppArgs.getInstance(HardSdk.getInstance().getContext()).getSyncPictureState() == 12) {
                AppArgs.getInstance(HardSdk.getInstance().getContext()).setSyncPictureState(-1);

                firmProgressCallback.onPicTransState(320);
            }
        }
    }

    /**
     * Stores the file for the chunk senders and writes the bc31 header. The header payload holds a
     * leading type byte, the file length reordered by reverseHexHighTwoLow, the file CRC, two zero
     * bytes, the name length and the name bytes.
     */
    public void sendPicFileValidByte(byte[] fileData, String fileName) {
        this.firmWare = fileData;
        String data = DigitalTrans.algorismToHEXString(fileData.length, 8);

        byte[] fileNameByte = new byte[0];
        try {
            String currentLanguage = HardSdk.getInstance().getContext().getResources().getConfiguration().locale.getLanguage();
            // Names are encoded as UTF-8 for a "zh" locale and with the platform default charset
            // otherwise.
            if ("zh".equals(currentLanguage)) {
                fileNameByte = fileName.getBytes("utf-8");
            } else {
                fileNameByte = fileName.getBytes();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String fileNameStr = DigitalTrans.byteArrHexToString(fileNameByte);
        String crcData = DigitalTrans.getAfterCrcData(firmWare);
        //计算文件名称长度
        fileNameStr = DigitalTrans.algorismToHEXString(fileNameByte.length) + fileNameStr;
        String language = AppArgs.getInstance(HardSdk.getInstance().getContext()).getSyncLanguage();
        // Only type 7 with sync language "en" gets leading byte "02". Every other case, including
        // the type 8 branch, uses "01".
        if (transFileType == 7 && "en".equals(language)) {
            data = "02" + DigitalTrans.reverseHexHighTwoLow(data) + crcData + "0000" + fileNameStr;
        } else if (transFileType == 8 && "en".equals(language)) {
            data = "01" + DigitalTrans.reverseHexHighTwoLow(data) + crcData + "0000" + fileNameStr;
        } else {
            data = "01" + DigitalTrans.reverseHexHighTwoLow(data) + crcData + "0000" + fileNameStr;
        }
        // Hex length divided by 2 gives the payload byte count, written as 4 hex digits.
        String lengthByte = DigitalTrans.algorismToHEXString(data.length() / 2, 4);

        // 包头 bc31 + 长度(低位在前) + crc
        String sendData = "bc31" + DigitalTrans.reverseHexHighTwoLow(lengthByte) + DigitalTrans.getAfterCrcData(data);
        data = sendData + data;
        // The header goes through the queued write path in 20-byte pieces.
        sendOdm2HexString(data);
    }

    /**
     * 文件串行
     *
     * @param posintion
     */
    void sendPictureSerial(int posintion) {
        LogUtil.d(TAG, " sendFirmSerial：当前序号: " + posintion);
        int len = 1024;
        if (posintion * 1024 > firmWare.length) {
            len = firmWare.length - (posintion - 1) * 1024;
        }
        if (len <= 0) {
            sendOdm2HexString("bc330000ffff");
            return;
        }
        // Progress is n * 100 / (length / 1024 + 1). For 2500 bytes the divisor is 3, so chunk 1
        // logs 33.
        LogUtil.d(TAG, " 发送进度：" + (posintion * 100) / ((firmWare.length / 1024) + 1));
        byte[] table = DigitalTrans.subBytes(firmWare, (posintion - 1) * 1024, len);

        // Chunks are compressed before sending, so the length field and CRC describe the
        // compressed bytes, not the original slice.
        byte[] s = CompressUtils.compress(table);
        LogUtil.d(TAG, " 发送原始数据：" + DigitalTrans.byteArrHexToString(s));
        int lens = s.length;
        if (lens == 0) {
            LogUtil.d(TAG, " 发送完毕：进行校验");
            sendOdm2HexString("bc330000ffff");
            return;
        }
        // The position is 4 hex digits reordered by reverseHexHighTwoLow. The length field is the
        // compressed size plus 2 for the position, and the CRC covers the position followed by the
        // data.
        String positionBytes = DigitalTrans.algorismToHEXString(posintion, 4);
        positionBytes = DigitalTrans.reverseHexHighTwoLow(positionBytes);
        String lengthBytes = DigitalTrans.algorismToHEXString(lens + 2, 4);
        String data = "bc32" + DigitalTrans.reverseHexHighTwoLow(lengthBytes);
        data += DigitalTrans.getAfterCrcData(DigitalTrans.unitByteArray(DigitalTrans.hex2byte(positionBytes), s)) + positionBytes;
        LogUtil.d(TAG, " len: " + lens);
        // The first write carries the header plus the first 12 data bytes, and the rest go in
        // writes of 20 bytes. For 50 compressed bytes the writes carry 12, 20 and 18 data bytes.
        // Chunks under 12 bytes go out with the header in one write.
        if (lens >= 12) {
            LogUtil.d(TAG, "发送 data: " + data);
            int index = 0;
            data += DigitalTrans.byteArrHexToString(DigitalTrans.subBytes(s, 0, 12));

            LogUtil.d(TAG, "发送 data: " + data);
            writOdm2CharacteristicNoQuene(DigitalTrans.hex2byte(data));
            index = 12;
            lens = s.length - index;
            LogUtil.d(TAG, "发送 data 长度: " + s.length);
            while (lens > 20) {
                writOdm2CharacteristicNoQuene(DigitalTrans.subBytes(s, index, 20));
                index += 20;
                lens = s.length - index;
            }

            if (lens > 0) {
                LogUtil.d(TAG, " 发送最后长度 index：" + index + " len: " + lens + " afterLen: " + s.length);
                writOdm2CharacteristicNoQuene(DigitalTrans.subBytes(s, index, lens));
            }
        } else {
            data += DigitalTrans.byteArrHexToString(DigitalTrans.subBytes(s, 0, lens));
            LogUtil.d(TAG, "发送 222data: " + data);
            writOdm2CharacteristicNoQuene(DigitalTrans.hex2byte(data));

        }
    }


    /**
     * Sends firmware chunk n uncompressed, using the same 1024-byte slicing as sendPictureSerial.
     * Progress goes to the callback before each chunk. When no bytes remain, it reports 100 and
     * writes bc04 to ask the device to verify.
     */
    void sendFirmSerial(int posintion) {

        LogUtil.d(TAG, " sendFirmSerial：当前序号: " + posintion);
        int len = 1024;
        if (posintion * 1024 > firmWare.length) {
            len = firmWare.length - (posintion - 1) * 1024;
        }
        if (len <= 0) {
            firmProgressCallback.onResult(100);

            String data = "bc040000ffff";
            writOdm2CharacteristicNoQuene(DigitalTrans.hex2byte(data));
            return;
        }
        int progress = (posintion * 100) / ((firmWare.length / 1024) + 1);
        // Progress is held at 99 until the finishing call; in a 2500-byte image, chunk 3 computes
        // 3 * 100 / 3 = 100 and reports 99.
        if (progress >= 100) {
            progress = 99;
        }
        firmProgressCallback.onResult(progress);

        byte[] table = DigitalTrans.subBytes(firmWare, (posintion - 1) * 1024, len);


        int lens = table.length;
        if (lens == 0) {
            LogUtil.d(TAG, " 发送完毕：进行校验");
            String data = "bc040000ffff";
            writOdm2CharacteristicNoQuene(DigitalTrans.hex2byte(data));
            return;
        }
        String positionBytes = DigitalTrans.algorismToHEXString(posintion);
        // The position is padded on the left with "00" pairs to at least 4 hex digits before
        // reordering.
        while (positionBytes.length() < 4) {
            positionBytes = "00" + positionBytes;
        }
        positionBytes = DigitalTrans.reverseHexHighTwoLow(positionBytes);
        String lengthBytes = DigitalTrans.algorismToHEXString(lens + 2);
        if (lengthBytes.length() < 4) {
            lengthBytes = "00" + lengthBytes;
        }
        String data = "bc03" + DigitalTrans.reverseHexHighTwoLow(lengthBytes);
        data += DigitalTrans.getAfterCrcData(DigitalTrans.unitByteArray(DigitalTrans.hex2byte(positionBytes), table)) + positionBytes;
        if (lens >= 12) {
            int index = 0;
            data += DigitalTrans.byteArrHexToString(DigitalTrans.subBytes(table, 0, 12));
            LogUtil.d(TAG, "data: " + data);

            writOdm2CharacteristicNoQuene(DigitalTrans.hex2byte(data));

            // Follow-up writes carry Config.maxWriteLength - 5 bytes each, so their size follows
            // that setting. After the first write's 12 bytes, a 1024-byte chunk needs ceil(1012 /
            // canLen) more writes.
            int canLen = Config.maxWriteLength - 5;
            index = 12;
            lens = table.length - index;
            while (lens > canLen) {
                writOdm2CharacteristicNoQuene(DigitalTrans.subBytes(table, index, canLen));
                index += canLen;
                lens = table.length - index;
            }
            if (lens > 0) {
                writOdm2CharacteristicNoQuene(DigitalTrans.subBytes(table, index, lens));
            }
        } else {
            data += DigitalTrans.byteArrHexToString(DigitalTrans.subBytes(table, 0, lens));
            LogUtil.d(TAG, "data: " + data);
            writOdm2CharacteristicNoQuene(DigitalTrans.hex2byte(data));

        }
    }

    @Override
    public void onTransFirmFile(String bufferData) {

        if ("01".equals(bufferData.substring(2, 4))) {
            WriteStreamAppend.append(TAG, " bufferData: " + bufferData);
            currentSerial = 1;
            String dataBody = bufferData.substring(12, bufferData.length());
            if ("00".equals(dataBody.substring(0, 2))) {
                LogUtil.d(TAG, " 固件初始化 成功");

                gjSize = firmWare.length;
                String data = "01" + DigitalTrans.reverseHexHighTwoLow(DigitalTrans.algorismToHEXString(firmWare.length, 8)) + DigitalTrans.getAfterCrcData(firmWare) + DigitalTrans.odmCheckSum(firmWare);
                String sendData = "bc02" + "0900" + DigitalTrans.getAfterCrcData(data) + data;
                bluetoothLeService.writeCharacteristic(DigitalTrans.hex2byte(sendData), ModelConfig.getInstance().odm2Service, ModelConfig.getInstance().odm2Write, false);
                SyncUtil.setFirmware();

            } else {
                if ("05".equals(dataBody.substring(0, 2))) {
                    firmProgressCallback.onPicTransState(512);
                }
                if ("06".equals(dataBody.substring(0, 2))) {
                    firmProgressCallback.onPicTransState(511);
                }
            }
        } else if ("02".equals(bufferData.substring(2, 4))) {
            String dataBody = bufferData.substring(12, bufferData.length());
            if ("00".equals(dataBody.substring(0, 2))) {
                // The header was accepted, so chunk 1 is sent, since the init reply reset the
                // index.
                sendFirmSerial(currentSerial);
                return;
            } else {
                LogUtil.d(TAG, " 升级初始化错误。。。。。" + currentSerial);
                if (currentSerial > 1) {
                    sendFirmSerial(currentSerial);
                }
            }
        } else if ("03".equals(bufferData.substring(2, 4))) {
            String dataBody = bufferData.substring(12, bufferData.length());

            if ("00".equals(dataBody.substring(0, 2))) {
                // Only an accepted chunk advances the index; on error the same chunk is sent
                // again.
                currentSerial++;
            } else {
                LogUtil.d(TAG, " 发送包错误。。。。。" + currentSerial);
            }
            sendFirmSerial(currentSerial);
        } else if ("04".equals(bufferData.substring(2, 4))) {

            String dataBody = bufferData.substring(12, bufferData.length());

            if ("00".equals(dataBody.substring(0, 2))) {
                LogUtil.d(TAG, " 校验正确。。。。 升级结束。");
                // 升级完毕
                String sendData = "bc050000";
                byte[] backData = DigitalTrans.hex2byte(sendData + "ffff");
                bluetoothLeService.writeCharacteristic(backData, ModelConfig.getInstance().odm2Service, ModelConfig.getInstance().odm2Write, false);
            } else {
                LogUtil.d(TAG, " 升级校验错误。。。。。");
            }
        }
    }

    @Override
    public void onTransFile(final String fileName, boolean netFile, byte[] fileData) {
        if (netFile) {
            SyncUtil.setUiFile();
            compositeDisposable.add(Flowable.just(0).
                    map(new Function<Integer, byte[]>() {
                        @Override
                        public byte[] apply(Integer integer) throws Exception {
                            // A name that resolves outside readtmp is never downloaded.
                            if (!isInsideFolder(HardSdk.getInstance().getContext().getExternalFilesDir("").getPath() + "/readtmp/", fileName)) {
                                return null;
                            }
                            String fileUrl = "http://files.example:8090/fw/ui/" + fileName;
                            int downResult = HttpDownloader.downloadFile(fileUrl, HardSdk.getInstance().getContext().
                                    getExternalFilesDir("").getPath() + "/readtmp/", fileName);
                            if (downResult == 0) {
                                String filePath = HardSdk.getInstance().getContext().getExternalFilesDir("").getPath() + "/readtmp/" + fileName;
                                // 文件名以文件MD5的中间16位开头才算完整
                                if (fileName.startsWith(MD5Util.getMD5(new File(filePath)).substring(8, 24))) {
                                    return DigitalTrans.File2String(filePath);
                                }
                            }
                            return null;
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<byte[]>() {
                        @Override
                        public void accept(byte[] fileBytes) throws Exception {

                            if (fileBytes == null) {
                                firmProgressCallback.onPicTransState(0);
                                WriteStreamAppend.append(TAG, " 拉取图片时网络出问题,fileName: " + fileName);
                                return;
                            }

                            // The header write starts the exchange that onReceiveFileCommand
                            // continues.
                            sendFileToDeveice(fileBytes, fileName);

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            firmProgressCallback.onPicTransState(0);
                            WriteStreamAppend.append(TAG, " 拉取图片时网络出问题,fileName: " + fileName);
                            if (NetUtils.isConnected(HardSdk.getInstance().getContext())) {
                                Bundle bundle = new Bundle();
                                bundle.putString("phoneType", Build.MODEL);
                                bundle.putString("version", Build.VERSION.RELEASE);
                                bundle.putString("devName", MyApplication.deviceName);
                                bundle.putString("lostUiFileName", fileName);
                                bundle.putString("phoneVersion", AppArgs.getInstance(HardSdk.getInstance().getContext()).getOdmBraceletVersion());
                                Firebase.getInstance(HardSdk.getInstance().getContext()).logEvent("ui_lost", bundle);
                            }
                        }
                    }));
        } else {
            LogUtil.d(TAG, " 传输 文件名：" + fileName + " 文件内容：" + fileData);
            // Local data is sent as given, with no download or MD5 check.
            sendFileToDeveice(fileData, fileName);
        }
    }

    @Override
    public void onReceiveFileCommand(final String bufferData) {
        LogUtil.d(TAG, " 图片升级：" + currentSerial);

        if ("BC310100BF4000".equals(bufferData)) {
            currentSerial = 1;
            sendFileSerial(currentSerial);
        } else if (bufferData.startsWith("BC320100BF4000")) {
            currentSerial++;
            sendFileSerial(currentSerial);
        } else if (bufferData.startsWith("BC330100BF4000")) {
            if (AppArgs.getInstance(HardSdk.getInstance().getContext()).getSpecifyDfuState() == 12) {
                SyncUtil.getInstance(HardSdk.getInstance().getContext()).clear();
                firmProgressCallback.onPicTransState(320);
            }
        }
    }

    /**
     * 文件串行
     *
     * @param posintion
     */
    void sendFileSerial(int posintion) {
        LogUtil.d(TAG, " sendFirmSerial：当前序号: " + posintion);
        int len = 1024;
        if (posintion * 1024 > firmWare.length) {
            len = firmWare.length - (posintion - 1) * 1024;
        }
        if (len <= 0) {
            sendOdm2HexString("bc330000ffff");
            return;
        }
        LogUtil.d(TAG, " 发送进度：" + (posintion * 100) / ((firmWare.length / 1024) + 1));
        byte[] s = DigitalTrans.subBytes(firmWare, (posintion - 1) * 1024, len);
        // 非工厂版本且非 FitWinner 手环时压缩数据
        if (!Utils.isSYdFactory(HardSdk.getInstance().getContext()) & !Utils.isFitWinnerBracelet(HardSdk.getInstance().getContext())) {
            s = CompressUtils.compress(s);
        } else {
            int progress = (posintion * 100) / ((firmWare.length / 1024) + 1);
            if (progress >= 100) {
                progress = 99;
            }
            firmProgressCallback.onResult(progress);
        }
        int lens = s.length;
        if (lens == 0) {
            LogUtil.d(TAG, " 发送完毕：进行校验");
            sendOdm2HexString("bc330000ffff");
            return;
        }
        String positionBytes = DigitalTrans.algorismToHEXString(posintion, 4);
        positionBytes = DigitalTrans.reverseHexHighTwoLow(positionBytes);
        String lengthBytes = DigitalTrans.algorismToHEXString(lens + 2, 4);
        String data = "bc32" + DigitalTrans.reverseHexHighTwoLow(lengthBytes);
        // The CRC covers the position bytes followed by the chunk as sent, compressed or not. The
        // length field is that size plus 2.
        data += DigitalTrans.getAfterCrcData(DigitalTrans.unitByteArray(DigitalTrans.hex2byte(positionBytes), s)) + positionBytes;
        if (lens >= 12) {
            LogUtil.d(TAG, "发送 data: " + data);
            int index = 0;
            data += DigitalTrans.byteArrHexToString(DigitalTrans.subBytes(s, 0, 12));

            LogUtil.d(TAG, "发送 data: " + data);
            writOdm2CharacteristicNoQuene(DigitalTrans.hex2byte(data));
            LogUtil.d(TAG, "发送 data 长度: " + s.length);
            int canLen = Config.maxWriteLength - 5;
            index = 12;
            lens = s.length - index;
            while (lens > canLen) {
                writOdm2CharacteristicNoQuene(DigitalTrans.subBytes(s, index, canLen));
                index += canLen;
                lens = s.length - index;
            }

            if (lens > 0) {
                LogUtil.d(TAG, " 发送最后长度 index：" + index + " len: " + lens + " afterLen: " + s.length);
                writOdm2CharacteristicNoQuene(DigitalTrans.subBytes(s, index, lens));
            }
        } else {
            data += DigitalTrans.byteArrHexToString(DigitalTrans.subBytes(s, 0, lens));
            LogUtil.d(TAG, "发送 222data: " + data);
            writOdm2CharacteristicNoQuene(DigitalTrans.hex2byte(data));

        }
    }

    /**
     * Builds the same bc31 header as sendPicFileValidByte. The leading-byte choice comes from
     * SyncUtil.getKind, and the locale comes from Utils.getCurrentLanguage. The parameter shadows
     * the field, so the explicit this.firmWare assignment is what the chunk senders later read.
     */
    public void sendFileToDeveice(byte[] firmWare, String fileName) {
        this.firmWare = firmWare;
        String data = DigitalTrans.algorismToHEXString(firmWare.length, 8);

        byte[] fileNameByte = new byte[0];
        int fileType = SyncUtil.getKind();
        String currentLanguage = Utils.getCurrentLanguage(HardSdk.getInstance().getContext());
        try {
            if ("zh".equals(currentLanguage)) {
                fileNameByte = fileName.getBytes("utf-8");
            } else {
                fileNameByte = fileName.getBytes();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String fileNameStr = DigitalTrans.byteArrHexToString(fileNameByte);
        String crcData = DigitalTrans.getAfterCrcData(this.firmWare);
        //计算文件名称长度
        fileNameStr = DigitalTrans.algorismToHEXString(fileNameByte.length) + fileNameStr;
        String language = AppArgs.getInstance(HardSdk.getInstance().getContext()).getSyncLanguage();
        LogUtil.d(TAG, " transFileType: " + fileType);
        // Only kind 7 with sync language "en" gets "02"; every other kind gets "01".
        if (fileType == 7 && "en".equals(language)) {
            data = "02" + DigitalTrans.reverseHexHighTwoLow(data) + crcData + "0000" + fileNameStr;
        } else {
            data = "01" + DigitalTrans.reverseHexHighTwoLow(data) + crcData + "0000" + fileNameStr;
        }
        String lengthByte = DigitalTrans.algorismToHEXString(data.length() / 2, 4);

        // 包头 bc31 + 长度(低位在前) + crc
        String sendData = "bc31" + DigitalTrans.reverseHexHighTwoLow(lengthByte) + DigitalTrans.getAfterCrcData(data);
        data = sendData + data;
        sendOdm2HexString(data);
    }

    public void setPhoneType(int type) {

    }

    /**
     * 长坐提醒
     */
    public void setLongSitRemind(int type, int wkweek, int startMin, int endMin, int week) {


        System.out.println("startTime: " + startMin);
        System.out.println("endTime: " + endMin);
        int start = startMin / 60;
        int startminu = startMin % 60;
        int end = endMin / 60;
        int endminu = endMin % 60;
        String wks;
        // 127 (all seven bits) is sent as 7f directly. Otherwise (week << 1) % 127 rotates the
        // seven bits left by one, because 128 leaves remainder 1. For example 5 becomes 10, giving
        // "0001010", padded to "00001010", which is 0a, while 64 becomes 1.
        if (week == 127) {
            wks = "7f";
        } else {
            int result = (week << 1) % 127;
            String wkbinary = DigitalTrans.decimal2binary(result, 7);
            System.out.println("wk:" + wkbinary);
            wks = DigitalTrans.binaryString2hexString("0" + wkbinary);
        }

        String seq = "00";

        // Type 1 sends the week mask, and type 0 or any other type sends 00.
        switch (type) {
            case 1:
                seq = wks;
                break;
            case 0:
                seq = "00";
                break;
        }

        String sendData = DigitalTrans.formatData(start) + DigitalTrans.formatData(startminu) + DigitalTrans.formatData(end) +
                DigitalTrans.formatData(endminu) + seq;
        // wkweek is appended after the mask, followed by eight zero bytes of padding.
        String start_end = sendData + DigitalTrans.algorismToHEXString(wkweek) + "0000000000000000";
        String data = DigitalTrans.getODMCommand("25", start_end);
        this.sendHexString(data);

    }



    public void sendOffHookCommand() {

        // The body is fourteen zero bytes, written with spaces then stripped before getZnsbCommand
        // wraps it with code "03".
        String odmStringText = DigitalTrans.getZnsbCommand("03", "00 00 00 00 00 00 00 00 00 00 00 00 00 00".replaceAll(" ", ""));

        this.sendHexString(odmStringText);
    }

    public void sendCallInfo(String number, String name) {
        // The name is sent when present, otherwise the number. notifyMessage sends nothing when
        // the chosen text is empty.
        if (TextUtils.isEmpty(name)) {
            notifyMessage(0, number);
        } else {
            notifyMessage(0, name);
        }

    }


    public void asyncAllData(String username) {
    }


}
