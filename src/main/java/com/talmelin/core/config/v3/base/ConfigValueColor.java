package com.talmelin.core.config.v3.base;

import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.utils.ColorUtils;

/**
 * A colour written as "rgba(r,g,b,a)" (alpha from 0 to 1), "#rrggbb" / "#aarrggbb", or "@name",
 * which names a colour field of the current theme (ConfigAppTheme.getValueForKey).
 */
public class ConfigValueColor extends ConfigValue<String> {
    public ConfigValueColor(String label, String value) {
        super(label, value);
    }

    /**
     * The colour as an ARGB int.
     */
    public int getValue() {
        if (value.startsWith("@")) {
            Object themed = ConfigManager.getInstance().getConfigApp().theme.getTheme().getValueForKey(value.substring(1));
            return themed instanceof ConfigValueColor ? ((ConfigValueColor) themed).getValue() : (Integer) themed;
        }
        return ColorUtils.parse(value);
    }
}
