/*
 * Each update carries the rate together with a status code.
 */
package com.rennotec.hardsport.ProductNeed.Jinterface;

/**
 * Live heart-rate readings from the band.
 */
public interface IHeartRateListener {

    void onHeartRateChange(int heartRate, int status);
}
