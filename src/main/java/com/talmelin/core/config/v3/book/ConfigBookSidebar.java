/*
 * A book config's sidebar setting: its background colour, white unless the JSON sets another.
 */
package com.talmelin.core.config.v3.book;

import com.talmelin.core.config.v3.base.ConfigValueColor;

public class ConfigBookSidebar {
    public final ConfigValueColor background_color = new ConfigValueColor("Background color", "rgba(255,255,255,1)");
}
