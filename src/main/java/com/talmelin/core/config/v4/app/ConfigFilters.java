package com.talmelin.core.config.v4.app;

import com.talmelin.core.config.v3.base.ConfigValue;

import java.util.ArrayList;

/**
 * A list of filters, as the configs hold them.
 */
public class ConfigFilters extends ArrayList<ConfigFilter> {

    /**
     * A deep copy: selecting in the copy leaves this list and its filters untouched.
     */
    @Override
    public ConfigFilters clone() {
        return ConfigValue.GSON.fromJson(ConfigValue.GSON.toJson(this), ConfigFilters.class);
    }
}
