package com.talmelin.core.config.v4.app;

import java.util.ArrayList;

/**
 * Login screen: the generic (login and password) form and the single sign-on providers.
 */
public class ConfigAppLogin extends ConfigAppViewBase {
    public final ConfigAppLogin_Generic generic = new ConfigAppLogin_Generic();
    public ArrayList<ConfigAppSSO> sso = new ArrayList<>();
}
