package com.talmelin.core.config.v3.base;

/**
 * The name of an image (an asset or a URL).
 */
public class ConfigValueImage extends ConfigValue<String> {
    public ConfigValueImage(String label, String value) {
        super(label, value);
    }
}
