package com.talmelin.core.config.v4.app;

/**
 * Settings that every screen has.
 */
public class ConfigAppViewBase {
    public boolean enabled = true;
}
