package com.rennotec.hardsport.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Uris handed to the camera and the cropper.
 */
public class CropUtils {

    /**
     * A content Uri through the app's FileProvider from API 24 on, a file Uri before.
     */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context, "com.rennotec.fireboltt.fileProvider", file);
        }
        return Uri.fromFile(file);
    }
}
