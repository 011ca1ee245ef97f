package com.talmelin.core.config.accessibility;

/**
 * The colours of a reading contrast ("positive", "sepia", "negative").
 */
public class ConfigAccessibilityContrast {
    private String backgroundColor;

    public String getBackgroundColor() {
        return backgroundColor;
    }
}
