package com.talmelin.core.analytics.events;

/**
 * Posted when the user picks another language.
 */
public class AnalyticsEventLanguageChanged {
    private final String language;

    public AnalyticsEventLanguageChanged(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
