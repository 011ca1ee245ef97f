/*
 * Holds the generic login screen's settings as labelled config values, each with a default. The
 * images default to an empty string, the background color to a fixed rgba value and icons to true.
 * The remaining colors default to '@'-prefixed strings.
 */
package com.talmelin.core.config.v4.app;

import com.talmelin.core.config.v3.base.ConfigValueBoolean;
import com.talmelin.core.config.v3.base.ConfigValueColor;
import com.talmelin.core.config.v3.base.ConfigValueImage;

public class ConfigAppLogin_Generic {

    public final ConfigValueImage logo = new ConfigValueImage("Logo", "");
    public ConfigValueImage backgroundImage = new ConfigValueImage("Background Image", "");
    public ConfigValueColor backgroundColor = new ConfigValueColor("Background Color", "rgba(52,73,94,1)");
    public ConfigValueBoolean icons = new ConfigValueBoolean("Icons", true);
    /**
     * After the '@', the default matches the name of a ConfigAppTheme field, and
     * ConfigAppTheme.getValueForKey looks fields up by that name.
     */
    public final ConfigValueColor color = new ConfigValueColor("", "@primaryColor");
    public ConfigValueColor actionButtonColor = new ConfigValueColor("", "@primaryColor");
    public ConfigValueColor textcolor1 = new ConfigValueColor("", "@primaryBackColor");
    public final ConfigValueColor textcolor2 = new ConfigValueColor("", "@fontDarkGrey");

}
