/*
 * Signals a change with no payload, so the receiver reads the sleep data elsewhere.
 */
package com.rennotec.hardsport.ProductNeed.Jinterface;

/**
 * Sleep data changes from the band.
 */
public interface ISleepListener {

    void onSleepChange();
}
