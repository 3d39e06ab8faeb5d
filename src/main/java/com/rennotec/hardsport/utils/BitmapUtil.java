package com.rennotec.hardsport.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Puts pictures into ImageViews.
 */
public class BitmapUtil {

    public static void loadBitmap(Context context, int resId, ImageView imageView) {
        imageView.setImageResource(resId);
    }

    /**
     * Shows placeholder at once, then the picture at url, fetched on an io thread, or error when
     * it can't be had.
     */
    public static void loadBitmap(Context context, String url, int placeholder, int error, ImageView imageView) {
        imageView.setImageResource(placeholder);
        Schedulers.io().scheduleDirect(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                try (InputStream in = conn.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    conn.disconnect();
                }
            } catch (IOException e) {
                LogUtil.d("BitmapUtil", "loadBitmap " + url + ": " + e);
            }
            Bitmap loaded = bitmap;
            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                if (loaded != null) {
                    imageView.setImageBitmap(loaded);
                } else {
                    imageView.setImageResource(error);
                }
            });
        });
    }
}
