/*
 * A labelled text config value, given as a plain JSON string.
 */
package com.talmelin.core.config.v3.base;

public class ConfigValueString extends ConfigValue<String> {
    public ConfigValueString(String label, String value) {
        super(label, value);
    }
}
