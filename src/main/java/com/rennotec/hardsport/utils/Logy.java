/*
 * Formats a message with String.format and writes it to Android's log under the single fixed tag,
 * at debug or info level.
 */
package com.rennotec.hardsport.utils;

import android.util.Log;

/**
 * Logging of formatted messages (String.format) under one tag.
 */
public class Logy {

    private static final String TAG = "Logy";

    private Logy() {
    }

    /**
     * A format needing more arguments than are passed throws from String.format before anything is
     * logged.
     */
    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void i(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }
}
