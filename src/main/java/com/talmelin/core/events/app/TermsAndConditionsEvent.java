package com.talmelin.core.events.app;

/**
 * Posted when the server says the user's accepted terms are older than the configured ones.
 */
public class TermsAndConditionsEvent {
}
