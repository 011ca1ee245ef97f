/*
 * Holds the process-wide internal, app and default book configuration, all read from assets. init
 * must come first: it subscribes to the event bus, stores the Context every loader uses, then
 * loads internal, app and default book configuration in that order, returning false at the first
 * null. A NewConfigEvent later swaps in a new app config and publishes a change event.
 */
package com.talmelin.core.managers;

import android.content.Context;

import com.talmelin.core.config.internal.InternalConfig;
import com.talmelin.core.config.v3.book.ConfigBook;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.events.app.NewConfigEvent;

import org.greenrobot.eventbus.Subscribe;

public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();
    private Context context;
    private InternalConfig internalConfig = null;
    private ConfigApp configApp = null;
    private ConfigBook defaultConfigBook = null;
    /**
     * Only stored and read here; starts true.
     */
    private boolean configBookUsing = true;

    public static ConfigManager getInstance() {
        return instance;
    }

    public ConfigApp getConfigApp() {
        return configApp;
    }

    public ConfigBook getDefaultConfigBook() {
        return defaultConfigBook;
    }

    public InternalConfig getInternalConfig() {
        return internalConfig;
    }

    public boolean init(Context context) {
        // The check keeps a repeated init from registering the same subscriber twice.
        if (!EventsManager.getEventBus().isRegistered(this)) {
            EventsManager.getEventBus().register(this);
        }

        this.context = context;

        if (ConfigManager.getInstance().loadInternalConfig() == null) {
            return false;
        }

        if (ConfigManager.getInstance().loadConfigApp() == null) {
            return false;
        }

        if (ConfigManager.getInstance().loadDefaultConfigBook() == null) {
            return false;
        }

        return true;
    }

    public ConfigApp loadConfigApp() {
        configApp = ConfigApp.loadFromAsset(context, "config.json");

        // A null result means the base config could not be read, and init then fails.
        if (configApp == null) {
            return null;
        }

        // The reader screen is enabled regardless of what config.json says.
        configApp.screens.reader.enabled = true;

        configApp.checkUsersReadOnly();

        // localConfig.json is optional; when it loads, it overrides base values after the
        // read-only check above.
        ConfigApp localConfigApp = ConfigApp.loadFromAsset(context, "localConfig.json");

        if (localConfigApp != null) {
            configApp.overrideConfig(context, localConfigApp);
        }

        return configApp;
    }

    public ConfigBook loadDefaultConfigBook() {
        defaultConfigBook = ConfigBook.loadFromAsset(context, "default_config_book.json");

        if (defaultConfigBook == null) {
            // Falls back to the core asset path when the first asset yields null.
            defaultConfigBook = ConfigBook.loadFromAsset(context, "core/config/default_config_book.json");
        }

        return defaultConfigBook;
    }

    public InternalConfig loadInternalConfig() {
        internalConfig = InternalConfig.loadFromAssets(context);

        return internalConfig;
    }

    @Subscribe
    public void onEvent(NewConfigEvent event) {
        // The new config replaces the old one directly; the reader override, read-only check and
        // local overrides applied in loadConfigApp are not applied here.
        configApp = ConfigApp.fromJson(event.getConfig());

        EventsManager.getInstance().publishConfigChangeEvent();
    }

    public void setConfigBookUsing(boolean toUse) {
        configBookUsing = toUse;
    }

    public boolean useConfigBook() {
        return configBookUsing;
    }
}
