/*
 * One measurement arrives as high pressure, low pressure and heart rate together, in a single
 * call.
 */
package com.rennotec.hardsport.ProductNeed.Jinterface;

/**
 * Blood-pressure readings from the band.
 */
public interface IBloodPressureListener {

    void bloodPressureChanged(int pressureH, int pressureL, int heartRate);
}
