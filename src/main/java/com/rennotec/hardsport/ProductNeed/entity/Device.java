/*
 * Plain holder for a scan hit. Its fields are public and mutable, the constructor stores the three
 * strings without checks, and toString prints a null field as the word null.
 */
package com.rennotec.hardsport.ProductNeed.entity;

/**
 * A band found by a scan: the factory (product key) that drives it, its name and its address.
 */
public class Device {

    public String factoryName;
    public String deviceName;
    public String deviceAddr;

    public Device(String factoryName, String deviceName, String deviceAddr) {
        this.factoryName = factoryName;
        this.deviceName = deviceName;
        this.deviceAddr = deviceAddr;
    }

    public String getFactoryName() {
        return factoryName;
    }

    @Override
    public String toString() {
        return "Device{factoryName=" + factoryName + ", deviceName=" + deviceName + ", deviceAddr=" + deviceAddr + "}";
    }
}
