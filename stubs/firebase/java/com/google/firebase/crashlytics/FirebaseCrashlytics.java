package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which no registry
 * here serves. Only the members the app calls: it keeps the user id, custom keys, log lines and
 * exceptions it is given (what a crash report would carry), and logs them (tag
 * "FirebaseCrashlytics").
 */
public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public String userId;
    public final LinkedHashMap<String, String> customKeys = new LinkedHashMap<>();
    public final List<String> logs = new ArrayList<>();
    public final List<Throwable> exceptions = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
        Log.i(TAG, "setUserId \"" + id + "\"");
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
        Log.i(TAG, "setCustomKey " + key + " = \"" + value + "\"");
    }

    public void log(String message) {
        logs.add(message);
        Log.i(TAG, "log " + message);
    }

    public void recordException(Throwable throwable) {
        exceptions.add(throwable);
        Log.i(TAG, "recordException", throwable);
    }
}
