/*
 * Colours an activity's status bar from a colour resource and, from API 23 on, sets or clears the
 * light-status-bar flag that switches the bar's icons to dark. Below API 23 the dark argument has
 * no effect.
 */
package com.rennotec.hardsport.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * Status bar appearance.
 */
public class StatusBarUtil {

    /**
     * Colours the status bar with colorRes; dark asks for dark icons (for a light bar, API 23 on).
     */
    public static void setStatusBarMode(Activity activity, boolean dark, int colorRes) {
        Window window = activity.getWindow();
        // The window paints the status bar's background only with this flag; without it
        // setStatusBarColor has no visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // Starts from the current flags so only the light-status-bar bit changes and any other
            // system UI flags stay as they were.
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
