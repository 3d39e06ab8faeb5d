/*
 * Passes debug messages straight to Android's Log.d under the caller's own tag.
 */
package com.rennotec.hardsport.utils;

import android.util.Log;

/**
 * Debug logging.
 */
public class LogUtil {

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
