/*
 * Each sighting delivers the device, its signal strength, a product key and the raw scan record.
 */
package com.rennotec.hardsport.ProductNeed.Jinterface;

import android.bluetooth.BluetoothDevice;

/**
 * Receives each advertising device a scan sees, once per sighting.
 */
public interface IHardScanCallback {

    void onFindDevice(BluetoothDevice device, int rssi, String productKey, byte[] scanRecord);
}
