package com.talmelin.core.config.v4.app;

/**
 * Store screen: the user filters that the desk offers.
 */
public class ConfigAppStore extends ConfigAppViewBase {
    private ConfigFilters filters = new ConfigFilters();

    public ConfigFilters getFilters() {
        return filters;
    }
}
