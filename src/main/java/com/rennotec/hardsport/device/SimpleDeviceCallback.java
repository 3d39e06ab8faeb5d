package com.rennotec.hardsport.device;

import com.rennotec.hardsport.ProductNeed.Jinterface.SimpleIHardSdkCallback;

/**
 * Device-side name of {@link SimpleIHardSdkCallback}: an SDK callback with empty bodies.
 */
public class SimpleDeviceCallback extends SimpleIHardSdkCallback {
}
