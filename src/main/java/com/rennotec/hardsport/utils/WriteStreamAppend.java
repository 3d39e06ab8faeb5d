/*
 * Appends timestamped lines to a log file found through HardSdk's context, opening and closing the
 * file on every call. Class-level synchronisation keeps lines from different threads whole, and
 * any failure is routed to LogUtil instead of the caller.
 */
package com.rennotec.hardsport.utils;

import android.content.Context;

import com.rennotec.hardsport.ProductList.HardSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps a log of the band exchange in app_log.txt in the app's external files folder, one
 * timestamped line per call. Logging never throws: a line that cannot be written is dropped.
 */
public class WriteStreamAppend {

    private static final String FILE_NAME = "app_log.txt";

    private WriteStreamAppend() {
    }

    public static void append(String tag, String msg) {
        // Joins tag and message with one space, then goes through the synchronized writer.
        append(tag + " " + msg);
    }

    /**
     * Synchronized on the class, so concurrent callers write complete lines one after another.
     */
    public static synchronized void append(String msg) {
        try {
            Context context = HardSdk.getInstance().getContext();
            File file = new File(context.getExternalFilesDir(""), FILE_NAME);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            // Passing true opens the file for appending; closing the writer after each line
            // flushes it to disk.
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                writer.write(time + " " + msg + "\n");
            }
        } catch (Exception e) {
            // The exception text goes only to logcat.
            LogUtil.d("WriteStreamAppend", "not logged: " + e);
        }
    }
}
