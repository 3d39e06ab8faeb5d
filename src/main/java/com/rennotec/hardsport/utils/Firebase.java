package com.rennotec.hardsport.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Analytics events.
 */
public class Firebase {

    private final FirebaseAnalytics analytics;

    private Firebase(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static Firebase getInstance(Context context) {
        return new Firebase(context);
    }

    public void logEvent(String name, Bundle params) {
        analytics.logEvent(name, params);
    }
}
