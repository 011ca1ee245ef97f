package com.talmelin.core.analytics.events;

/**
 * Posted when the user accepts a version of the terms and conditions.
 */
public class AnalyticsEventTermsAccepted {
    private final int version;

    public AnalyticsEventTermsAccepted(Integer version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }
}
