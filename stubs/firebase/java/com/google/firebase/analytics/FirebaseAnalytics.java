package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry
 * here serves. Only the members the app calls: it keeps the user id and the events it is given,
 * in order, and logs them (tag "FA").
 */
public class FirebaseAnalytics {
    private static final String TAG = "FA";

    /**
     * An event as logEvent was given it.
     */
    public static class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public String userId;
    public final List<Event> events = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
        Log.i(TAG, "setUserId \"" + id + "\"");
    }

    public void logEvent(String name, Bundle params) {
        events.add(new Event(name, params));
        Log.i(TAG, "logEvent " + name + " " + params);
    }
}
