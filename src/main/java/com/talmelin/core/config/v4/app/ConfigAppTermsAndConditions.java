/*
 * Terms version and url from the app config, null when absent.
 */
package com.talmelin.core.config.v4.app;

public class ConfigAppTermsAndConditions {
    public Integer version;
    public String url;
}
