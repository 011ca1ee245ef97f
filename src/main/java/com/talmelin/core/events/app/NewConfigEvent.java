package com.talmelin.core.events.app;

/**
 * A new app config (config.json's format) to use instead of the current one.
 */
public class NewConfigEvent {
    private final String config;

    public NewConfigEvent(String config) {
        this.config = config;
    }

    public String getConfig() {
        return config;
    }
}
