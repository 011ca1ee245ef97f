/*
 * A labelled numeric config value, given as a plain JSON number.
 */
package com.talmelin.core.config.v3.base;

public class ConfigValueNumber extends ConfigValue<Number> {
    public ConfigValueNumber(String label, Number value) {
        super(label, value);
    }
}
