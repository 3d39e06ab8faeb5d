/*
 * Shared base for the band SDKs. initialize() creates the BluetoothLeService with this object as
 * its owner, and the subclass then configures that link through the two abstract hooks. The link
 * reports its state back through OnConnetionStateResult. Results and live readings leave through
 * the two fields that HardSdk fills in before it calls initialize().
 */
package com.rennotec.hardsport.ProductList;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.rennotec.hardsport.ProductNeed.Jinterface.ICommonSDKIntf;
import com.rennotec.hardsport.ProductNeed.Jinterface.IDataCallback;
import com.rennotec.hardsport.ProductNeed.Jinterface.IHeartRateListener;
import com.rennotec.hardsport.ProductNeed.Jinterface.ISleepListener;
import com.rennotec.hardsport.ProductNeed.Jinterface.IStepListener;

/**
 * Base of the band SDKs. It owns the GATT link ({@link BluetoothLeService}); a subclass turns
 * app calls into frames and the band's replies into results, which go out through
 * {@link #mIDataCallback} (set by HardSdk), and live readings through {@link #mIRealDataSubject}.
 */
public abstract class BleBaseSdk implements ICommonSDKIntf, IDataCallback, IHeartRateListener,
        IStepListener, ISleepListener {

    /**
     * Set only by a successful initialize(); null before that.
     */
    protected Context mContext;
    /**
     * Created by initialize(). HardSdk calls connect and disconnect on it directly.
     */
    protected BluetoothLeService mBluetoothLeService;
    /**
     * HardSdk.connect assigns both of these before initialize() runs, so they are set by the time
     * the link can report anything.
     */
    protected IDataCallback mIDataCallback;
    protected HardSdk mIRealDataSubject;

    /**
     * Stores the context and creates the link, then lets the subclass pick its UUIDs
     * ({@link #initService()}) and set up its writers ({@link #onChildBleServiceInitOK()}).
     *
     * @return false when the phone has no Bluetooth
     */
    public boolean initialize(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Returns before touching any field, so a failed call leaves any earlier context and link
        // in place.
        if (manager == null || manager.getAdapter() == null) {
            return false;
        }
        mContext = context;
        mBluetoothLeService = new BluetoothLeService(context, this);
        // initService runs after the link exists because it configures that link. It runs before
        // onChildBleServiceInitOK so that the writers are set up with the chosen UUIDs.
        initService();
        onChildBleServiceInitOK();
        return true;
    }

    /** Picks the band family's UUIDs on the link. */
    public abstract void initService();

    /** The link exists: set up whatever writes through it. */
    public abstract void onChildBleServiceInitOK();

    /**
     * A change of the link: 20 connected and ready, 19 disconnected, 21 the connection timed out.
     */
    public abstract void OnConnetionStateResult(boolean isConnected, int result);

    /** Results from the data processing; the subclass decides which reach the app. */
    @Override
    public void onResult(Object content, boolean bSuccess, int status) {
    }
}
