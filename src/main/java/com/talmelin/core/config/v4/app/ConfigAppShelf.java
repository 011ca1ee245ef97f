package com.talmelin.core.config.v4.app;

/**
 * Shelf screen: the user filters that the desk offers.
 */
public class ConfigAppShelf extends ConfigAppViewBase {
    private ConfigFilters filters = new ConfigFilters();

    public ConfigFilters getFilters() {
        return filters;
    }
}
