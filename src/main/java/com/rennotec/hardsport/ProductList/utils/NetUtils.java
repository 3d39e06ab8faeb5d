package com.rennotec.hardsport.ProductList.utils;

import android.content.Context;

/**
 * Network state.
 */
public class NetUtils {

    private NetUtils() {
    }

    /**
     * True when the phone's active network is connected.
     */
    public static boolean a(Context context) {
        return com.rennotec.hardsport.utils.NetUtils.isConnected(context);
    }
}
