/*
 * Carries the outcome of one login attempt and the user's id to event-bus subscribers;
 * UsersManager.login posts it with succeeded true.
 */
package com.talmelin.core.events.login;

/**
 * Posted when a login attempt ends.
 */
public class LoginEvent {
    private final boolean succeeded;
    private final String userId;

    public LoginEvent(boolean succeeded, String userId) {
        this.succeeded = succeeded;
        this.userId = userId;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public String getUserId() {
        return userId;
    }
}
