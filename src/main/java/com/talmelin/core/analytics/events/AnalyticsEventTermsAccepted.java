package com.talmelin.core.analytics.events;

/**
 * Posted when the user accepts the terms and conditions of this version.
 */
public class AnalyticsEventTermsAccepted {
    private final int version;

    public AnalyticsEventTermsAccepted(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }
}
