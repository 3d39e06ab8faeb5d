package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A stand-in for the analytics library's FirebaseAnalytics, written from the app's calls: it sends
 * nothing anywhere, it logs each event and keeps it in memory, where a run or a test can read it.
 */
public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * One logged event.
     */
    public static class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "event " + name + " " + params);
        events.add(new Event(name, params));
    }

    /**
     * The events logged so far, oldest first.
     */
    public List<Event> getEvents() {
        return new ArrayList<>(events);
    }
}
