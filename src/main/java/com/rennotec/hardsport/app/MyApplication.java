/*
 * Starts the band SDK in onCreate by handing HardSdk the application, which runs before any
 * activity. The static fields are shared across the process and kept only in memory, so they
 * return to their initial values whenever the process is recreated.
 */
package com.rennotec.hardsport.app;

import android.app.Application;

import com.rennotec.hardsport.ProductList.HardSdk;

/**
 * The application: app-wide state read by the screens and the band SDK.
 */
public class MyApplication extends Application {

    /** Name of the connected band. */
    public static String deviceName = "";
    /** A band is connected (set by HardSdk on results 20 and 19). */
    public static boolean deviceConnected;
    /** A sync with the band is running (set by OdmSdk). */
    public static boolean syncing;
    /** Signed-in account, "" when none. */
    public static String userAccount = "";

    @Override
    public void onCreate() {
        super.onCreate();
        HardSdk.getInstance().init(this);
    }
}
