package com.talmelin.gtreader;

import android.app.Application;

import com.talmelin.core.managers.ConfigManager;

/**
 * The app's start: creates the managers and joins them.
 */
public class ReaderApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        ConfigManager.getInstance().init(this);
    }
}
