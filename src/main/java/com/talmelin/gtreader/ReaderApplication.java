package com.talmelin.gtreader;

import android.app.Application;

import com.talmelin.core.analytics.AnalyticsEngineManager;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.v2.APIServiceV2;
import com.talmelin.core.database.DatabaseUserPreferences;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.TermsAndConditionsManager;
import com.talmelin.core.ui.desk.DeskFilterManager;
import com.talmelin.gtreader.analytics.engines.FirebaseEngineAnalytics;

/**
 * The app's start: creates the managers and joins them.
 */
public class ReaderApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        ConfigManager.getInstance().init(this);
        LocalizationManager.getInstance().init(this);
        DatabaseManager.registerManager(new DatabaseUserPreferences(this));
        // the v2 API reads its base URL from the app config (apiBaseUrl) at each call
        APIManager.registerAPI("v2", new APIServiceV2());
        TermsAndConditionsManager.getInstance().init();
        AnalyticsEngineManager.getInstance().init(this);
        AnalyticsEngineManager.getInstance().registerEngine(new FirebaseEngineAnalytics(this));
        // the desk's filters, built from the internal and app configs loaded above
        DeskFilterManager.getInstance();
    }
}
