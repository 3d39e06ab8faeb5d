/*
 * Records which kind of file transfer is running, as a kind code in AppArgs' sync-picture state.
 * The static setters store a code, getKind reads it back, and the instance methods clear or test
 * it. The static methods reach AppArgs through HardSdk's stored context, so they rely on
 * HardSdk.init having run. Firmware alone is written to the sync state instead.
 */
package com.rennotec.hardsport.ProductList.utils;

import android.content.Context;

import com.rennotec.hardsport.ProductList.HardSdk;
import com.rennotec.hardsport.utils.AppArgs;

/**
 * The kind of file being sent to the band, kept in AppArgs' sync-picture state (-1 when none).
 */
public class SyncUtil {

    /**
     * The value clear() stores; isSending treats any other value as a transfer in progress.
     */
    private static final int NONE = -1;
    private static final int UI_FILE = 5;
    private static final int FIRMWARE = 6;
    private static final int LANGUAGE_TEXT = 7;
    private static final int LANGUAGE_PICTURE = 8;
    private static final int WATCH_FACE = 9;
    private static final int GPS = 12;

    /**
     * Taken from the context passed to getInstance, whereas the static methods use HardSdk's
     * context.
     */
    private final AppArgs appArgs;

    private SyncUtil(Context context) {
        appArgs = AppArgs.getInstance(context);
    }

    public static SyncUtil getInstance(Context context) {
        return new SyncUtil(context);
    }

    /**
     * No file is being sent any more.
     */
    public void clear() {
        appArgs.setSyncPictureState(NONE);
    }

    /**
     * True while a file kind is set.
     */
    public boolean isSending() {
        return appArgs.getSyncPictureState() != NONE;
    }

    /**
     * The band's missing UI files are being sent.
     */
    public static void setUiFile() {
        set(UI_FILE);
    }

    /**
     * Language texts are being sent.
     */
    public static void setLanguageText() {
        set(LANGUAGE_TEXT);
    }

    /**
     * Language pictures are being sent.
     */
    public static void setLanguagePicture() {
        set(LANGUAGE_PICTURE);
    }

    /**
     * A GPS file is being sent.
     */
    public static void setGps() {
        set(GPS);
    }

    /**
     * Watch faces are being sent.
     */
    public static void setWatchFace() {
        set(WATCH_FACE);
    }

    /**
     * The kind of file being sent, NONE when none.
     */
    public static int getKind() {
        return AppArgs.getInstance(HardSdk.getInstance().getContext()).getSyncPictureState();
    }

    /**
     * Firmware is being sent: this one is the sync state, which routes the band's BC01-BC06
     * replies to the firmware transfer.
     */
    public static void setFirmware() {
        // Because this writes the sync state, not the sync-picture state, getKind and isSending do
        // not report a firmware transfer.
        AppArgs.getInstance(HardSdk.getInstance().getContext()).setSyncState(FIRMWARE);
    }

    private static void set(int kind) {
        // Each call overwrites the previous kind, so only one picture kind is recorded at a time.
        AppArgs.getInstance(HardSdk.getInstance().getContext()).setSyncPictureState(kind);
    }
}
