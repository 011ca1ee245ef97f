/*
 * A labelled boolean config value.
 */
package com.talmelin.core.config.v3.base;

public class ConfigValueBoolean extends ConfigValue<Boolean> {
    public ConfigValueBoolean(String label, boolean value) {
        super(label, value);
    }

    public boolean getValue() {
        // A null value reads as false instead of failing to unbox.
        return value != null && value;
    }
}
