package com.talmelin.core.events.login;

/**
 * Posted when the user has logged out.
 */
public class LogoutEvent {
}
