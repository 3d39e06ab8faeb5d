/*
 * Stand-in for the logging helper of an MVP framework library that can't be had: only the members
 * the app calls, written from those calls. Lines go to android.util.Log.
 */
package com.jess.arms.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void debugInfo(String msg) {
        Log.d(TAG, msg);
    }

    public static void debugInfo(String tag, String msg) {
        Log.d(tag, msg);
    }
}
