/*
 * An immutable event carrying one flag: whether the registration attempt succeeded.
 */
package com.talmelin.core.analytics.events;

/**
 * Posted when a registration attempt ends.
 */
public class AnalyticsEventRegister {
    private final boolean succeeded;

    public AnalyticsEventRegister(boolean succeeded) {
        this.succeeded = succeeded;
    }

    public boolean isSucceeded() {
        return succeeded;
    }
}
