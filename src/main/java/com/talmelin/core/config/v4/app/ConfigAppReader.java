/*
 * Adds reader-specific settings to the base view settings inherited from ConfigAppViewBase. These
 * are a numeric minimum read time defaulting to 5000, the top bar and sidebar panels, navigation
 * helpers, features and templates, each created when the object is built.
 */
package com.talmelin.core.config.v4.app;

import com.talmelin.core.config.v3.base.ConfigValueNumber;

public class ConfigAppReader extends ConfigAppViewBase {
    // Propreties
    public final ConfigValueNumber minReadTime = new ConfigValueNumber("", 5000);
    // Pannels
    public final ConfigAppReaderTopBar topbar = new ConfigAppReaderTopBar();
    public final ConfigAppReaderSidebar sidebar = new ConfigAppReaderSidebar();
    // Functions
    public final ConfigAppNavigationHelpers navigation_helpers = new ConfigAppNavigationHelpers();
    public final ConfigAppReaderFeatures features = new ConfigAppReaderFeatures();
    // Templates
    public ConfigAppReaderViews templates = new ConfigAppReaderViews();
}
