package com.talmelin.core.config.v3.base;

import com.google.gson.JsonArray;

/**
 * A list of colours, each written as ConfigValueColor accepts it.
 */
public class ConfigValueColorList extends ConfigValue<JsonArray> {
    public ConfigValueColorList(String label, JsonArray value) {
        super(label, value);
    }
}
