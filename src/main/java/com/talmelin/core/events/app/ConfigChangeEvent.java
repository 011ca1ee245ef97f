package com.talmelin.core.events.app;

/**
 * Posted when the app config has been replaced.
 */
public class ConfigChangeEvent {
}
