/*
 * Holds the id of the watch face being transferred in one public static field shared by every
 * caller.
 */
package com.rennotec.hardsport.utils;

/**
 * Watch-face transfer state.
 */
public class WatchCenterUtil {

    /**
     * Id of the watch face being sent to the band, -1 when none.
     */
    public static int transterWatchId = -1;

    private WatchCenterUtil() {
    }
}
