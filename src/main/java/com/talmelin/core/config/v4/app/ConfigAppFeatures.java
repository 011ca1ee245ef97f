package com.talmelin.core.config.v4.app;

import com.talmelin.core.config.v3.base.ConfigValueBoolean;

public class ConfigAppFeatures {
    /**
     * Users are managed elsewhere: no registration, password recovery or profile editing.
     */
    public final ConfigValueBoolean usersReadOnly = new ConfigValueBoolean("Users read only", false);
    public final ConfigValueBoolean termsValidationMandatory = new ConfigValueBoolean("Terms validation mandatory", false);
}
