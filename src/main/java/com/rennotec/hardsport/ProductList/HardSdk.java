/*
 * Singleton front of the band link. connect() binds OdmSdk to itself, initializes it when the SDK
 * changes and hands the address to its BluetoothLeService. The SDK reports back through onResult,
 * heartRateChanged and stepChanged, and these fan out to every registered IHardSdkCallback;
 * onResult first updates MyApplication and AppArgs state. Scanning is separate: results from the
 * platform LE scanner go to every IHardScanCallback, each tagged with the factory name "ODM".
 * init() must run first, since the other methods use the context it stores, and the command
 * methods use the SDK from the last successful connect().
 */
package com.rennotec.hardsport.ProductList;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.rennotec.hardsport.ProductList.winer.OdmSdk;
import com.rennotec.hardsport.ProductNeed.Jinterface.IDataCallback;
import com.rennotec.hardsport.ProductNeed.Jinterface.IHardScanCallback;
import com.rennotec.hardsport.ProductNeed.Jinterface.IHardSdkCallback;
import com.rennotec.hardsport.app.MyApplication;
import com.rennotec.hardsport.utils.AppArgs;
import com.rennotec.hardsport.utils.BluetoothUtil;
import com.rennotec.hardsport.utils.WeatherUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's entry to the band: scanning, connecting, and the band SDK of the connected band.
 * Every result the SDK reports reaches all registered {@link IHardSdkCallback}s.
 */
@SuppressLint("MissingPermission")
public class HardSdk implements IDataCallback {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final HardSdk INSTANCE = new HardSdk();

    private Context context;
    /**
     * The band SDK of the last successful connect(); null after init().
     */
    private BleBaseSdk sdk;
    private String deviceName;
    /**
     * Copy-on-write lists let a callback register or remove itself while a result is being
     * delivered, without a ConcurrentModificationException.
     */
    private final List<IHardScanCallback> scanCallbacks = new CopyOnWriteArrayList<>();
    private final List<IHardSdkCallback> sdkCallbacks = new CopyOnWriteArrayList<>();

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // A result without a scan record is forwarded with a null record.
            byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            for (IHardScanCallback callback : scanCallbacks) {
                callback.onFindDevice(result.getDevice(), result.getRssi(), "ODM", record);
            }
        }
    };

    private HardSdk() {
    }

    public static HardSdk getInstance() {
        return INSTANCE;
    }

    /** Takes the application context; a new application starts with no band SDK. */
    public void init(Context context) {
        // Only the application context is kept, so the singleton holds no Activity.
        this.context = context.getApplicationContext();
        // Clearing sdk makes the next connect() initialize OdmSdk again with this context.
        sdk = null;
    }

    /** The application context. */
    public Context getContext() {
        return context;
    }

    /** Account key of stored rows: the signed-in account, else "visitor". */
    public String getAccount() {
        // TextUtils.isEmpty covers both null and the empty string, so either falls back to
        // "visitor".
        return TextUtils.isEmpty(MyApplication.userAccount) ? "visitor" : MyApplication.userAccount;
    }

    public void startScan() {
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            // Stopping first lets a second startScan restart the scan rather than fail because
            // this callback is already scanning.
            scanner.stopScan(scanCallback);
            scanner.startScan(scanCallback);
        }
    }

    public void stopScan() {
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    /** The scanner while Bluetooth is on, else null. */
    private BluetoothLeScanner scanner() {
        // Null while Bluetooth is off, so both scan methods then do nothing.
        return BluetoothUtil.isEnable() ? BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner() : null;
    }

    public void setHardScanCallback(IHardScanCallback callback) {
        // A callback added twice is kept once, so it is never notified twice.
        if (!scanCallbacks.contains(callback)) {
            scanCallbacks.add(callback);
        }
    }

    public void removeHardScanCallback(IHardScanCallback callback) {
        scanCallbacks.remove(callback);
    }

    public void setHardSdkCallback(IHardSdkCallback callback) {
        if (!sdkCallbacks.contains(callback)) {
            sdkCallbacks.add(callback);
        }
    }

    public void removeHardSdkCallback(IHardSdkCallback callback) {
        sdkCallbacks.remove(callback);
    }

    /**
     * Connects to a band. Every factory this app knows ("ODM") is driven by OdmSdk, which is
     * initialized the first time.
     */
    public void connect(String factoryName, String name, String address) {
        // factoryName is not consulted; every connect goes to OdmSdk.
        BleBaseSdk next = (BleBaseSdk) OdmSdk.getInstance();
        if (sdk != next) {
            // The callbacks are set before initialize(), since the link it creates reports back
            // through them.
            next.mIDataCallback = this;
            next.mIRealDataSubject = this;
            // Without Bluetooth the call ends here: sdk keeps its old value, and the name and
            // address are not saved.
            if (!next.initialize(context)) {
                return;
            }
            sdk = next;
        }
        // Kept so that status 20 can publish the name to MyApplication.
        deviceName = name;
        AppArgs.getInstance(context).setDeviceName(name);
        AppArgs.getInstance(context).setDeviceMacAddress(address);
        // BluetoothLeService.connect drops any earlier link before opening this one.
        sdk.mBluetoothLeService.connect(address);
    }

    public void disconnect() {
        if (sdk != null) {
            sdk.mBluetoothLeService.disconnect();
        }
    }

    public boolean isDevConnected() {
        // Reflects the last 20 or 19 that passed through onResult.
        return MyApplication.deviceConnected;
    }

    /** Sends a command frame. */
    public void writeOdmCommand(String cmd) {
        sdk.writeOdmCommand(cmd);
    }

    /** Sends a frame on the ODM2 channel. */
    public void writeOdm2Command2(String cmd) {
        sdk.writeOdm2Command2(cmd);
    }

    /** Starts the firmware upgrade. */
    public void startUpdateBLE() {
        sdk.startUpdateBLE();
    }

    /** Asks the band for its next list of lost UI files. */
    public void checkLostUi() {
        sdk.checkLostUi();
    }

    /** Sends the stored profile to the band. */
    public void updateUserInfo(boolean isMetric) {
        sdk.changeMetric(isMetric);
    }

    /**
     * A result of the SDK: app state for 20, 19 and 115, the forecast after 330, then every
     * registered callback.
     */
    @Override
    public void onResult(Object content, boolean bSuccess, int status) {
        // App state is updated before the callbacks run, so they already see the new connection
        // state.
        if (status == 20) {
            MyApplication.deviceConnected = true;
            MyApplication.deviceName = deviceName;
        } else if (status == 19) {
            MyApplication.deviceConnected = false;
        } else if (status == 115 && content != null) {
            // For 115 the content is cast to a String and stored as the band's real type.
            AppArgs.getInstance(context).setRealDeviceType((String) content);
        } else if (status == 330) {
            loadWeather();
        }
        for (IHardSdkCallback callback : sdkCallbacks) {
            callback.onCallbackResult(status, bSuccess, content);
        }
    }

    /**
     * The sync has ended (no weather is sent while it runs): the forecast of the phone's last known
     * location goes to the band.
     */
    private void loadWeather() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        // Only enabled providers are asked. Once one yields a last known location, the later ones
        // are skipped.
        for (String provider : manager.getProviders(true)) {
            if (location == null) {
                location = manager.getLastKnownLocation(provider);
            }
        }
        if (location == null) {
            // Without any last known location, no forecast is sent.
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        // The forecast is posted to the main thread before it reaches the SDK's setWeatherList.
        new WeatherUtils(context, days -> main.post(() -> sdk.setWeatherList(days)))
                .loadWeather(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
    }

    /** A live heart-rate reading. */
    public void heartRateChanged(int heartRate, int status) {
        // Live readings skip the app-state step and go straight to every callback.
        for (IHardSdkCallback callback : sdkCallbacks) {
            callback.onHeartRateChanged(heartRate, status);
        }
    }

    /** A live step reading. */
    public void stepChanged(int step, float distance, int calories, boolean finish) {
        for (IHardSdkCallback callback : sdkCallbacks) {
            callback.onStepChanged(step, distance, calories, finish);
        }
    }
}
