/*
 * Empty adapter over IHardSdkCallback. Events that a subclass does not override are dropped
 * silently, so an anonymous subclass can handle just one kind of result.
 */
package com.rennotec.hardsport.ProductNeed.Jinterface;

/**
 * {@link IHardSdkCallback} with empty bodies, so a listener overrides only what it needs.
 */
public class SimpleIHardSdkCallback implements IHardSdkCallback {

    @Override
    public void onCallbackResult(int flag, boolean ok, Object obj) {
    }

    @Override
    public void onStepChanged(int step, float distance, int calories, boolean finish) {
    }

    @Override
    public void onHeartRateChanged(int heartRate, int status) {
    }
}
