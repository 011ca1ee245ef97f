/*
 * Describes one single sign-on provider as plain string fields.
 */
package com.talmelin.core.config.v4.app;

import com.google.gson.annotations.SerializedName;

public class ConfigAppSSO {

    public String id;
    public String label;
    public String protocol;
    public String clientId;
    public String endpoint;
    public String endpointForgotPasssword;
    public String issuerUrl;
    public String redirectUri;

    /**
     * Java forbids a field named default, so this Gson annotation maps the JSON key "default" onto
     * _default.
     */
    @SerializedName("default")
    public final Boolean _default = false;

}
