/*
 * Single shared holder of the band's GATT UUIDs. BluetoothLeService.setFamily copies the three
 * command UUIDs from it, and the ready sequence reads the ODM2 service and notify UUIDs straight
 * from the instance when it turns on notifications.
 */
package com.rennotec.hardsport.ProductList;

import java.util.UUID;

/**
 * GATT services and characteristics of the band.
 */
public class ModelConfig {

    /**
     * Built once when the class loads; the fields are final, so every caller sees the same UUID
     * values.
     */
    private static final ModelConfig INSTANCE = new ModelConfig();

    /** ODM2 service: file, exercise and firmware transfers. */
    public final UUID odm2Service = UUID.fromString("0000ff10-0000-1000-8000-00805f9b34fb");
    /** Command notify characteristic (replies to command frames). */
    public final UUID commandNotify = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /** Command service. */
    public final UUID commandService = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    /** ODM2 notify characteristic. */
    public final UUID odm2Notify = UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb");
    /** ODM2 write characteristic. */
    public final UUID odm2Write = UUID.fromString("0000ff11-0000-1000-8000-00805f9b34fb");
    /** Hardware revision string (Device Information). */
    public final UUID hardwareRevision = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    /** Firmware revision string (Device Information). */
    public final UUID firmwareRevision = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    /** Device Information service. */
    public final UUID deviceInfoService = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    /** Command write characteristic. */
    public final UUID commandWrite = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");

    private ModelConfig() {
    }

    /**
     * Always returns the same instance; the UUIDs do not vary from band to band.
     */
    public static ModelConfig getInstance() {
        return INSTANCE;
    }
}
