package com.rennotec.hardsport.utils;

import android.bluetooth.BluetoothAdapter;

/**
 * Bluetooth state of the phone.
 */
public class BluetoothUtil {

    /** True when the phone has Bluetooth and it is on. */
    public static boolean isEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
