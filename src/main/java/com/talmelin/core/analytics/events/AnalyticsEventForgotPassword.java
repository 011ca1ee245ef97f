package com.talmelin.core.analytics.events;

/**
 * Posted when a password recovery request ends.
 */
public class AnalyticsEventForgotPassword {
    private final boolean succeeded;

    public AnalyticsEventForgotPassword(boolean succeeded) {
        this.succeeded = succeeded;
    }

    public boolean isSucceeded() {
        return succeeded;
    }
}
