/*
 * Asks the ConnectivityManager for the active network and reports whether that network is
 * connected.
 */
package com.rennotec.hardsport.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class NetUtils {

    private NetUtils() {
    }

    /**
     * True when the phone's active network is connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that case counts as not
        // connected.
        return info != null && info.isConnected();
    }
}
