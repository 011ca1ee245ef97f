/*
 * Inherits the enabled flag from ConfigAppViewBase and adds no settings.
 */
package com.talmelin.core.config.v4.app;

public class ConfigAppSplashscreen extends ConfigAppViewBase {
}
