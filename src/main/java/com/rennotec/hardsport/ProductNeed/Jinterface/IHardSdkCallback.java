/*
 * onCallbackResult carries any result as a flag, a success value and an untyped object; steps and
 * heart rate get typed methods, so listeners need no cast for them.
 */
package com.rennotec.hardsport.ProductNeed.Jinterface;

/**
 * What the app hears from the band SDK: every result as a status code with its content, and the
 * live step and heart-rate readings.
 */
public interface IHardSdkCallback {

    void onCallbackResult(int flag, boolean ok, Object obj);

    void onStepChanged(int step, float distance, int calories, boolean finish);

    void onHeartRateChanged(int heartRate, int status);
}
