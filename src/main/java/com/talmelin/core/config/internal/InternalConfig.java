package com.talmelin.core.config.internal;

import android.content.Context;

import com.talmelin.core.config.accessibility.ConfigAccessibility;
import com.talmelin.core.config.v3.base.ConfigValue;
import com.talmelin.core.config.v4.app.ConfigFilters;

/**
 * The library's own settings (assets/core/config/internal_config.json), such as the developer
 * switches of the features sheet and the native filters of the desk.
 */
public class InternalConfig {
    public boolean enableFloatingMenu;
    public boolean enableFloatingMenuCopy;
    public boolean enableFloatingMenuSearchInWeb;
    public boolean enableNewReaderBars;
    public boolean enableForceTopBarToggable;
    public boolean enableAccessibilityMenu;
    public boolean enableNewTOC;
    public boolean onBoardHelperAlwaysVisible;
    public int readerPadding;
    public int pageChangeAreaSize;
    public ConfigAccessibility accessibility = new ConfigAccessibility();
    public Section shelf = new Section();
    public Section store = new Section();

    /**
     * The settings of one content origin (shelf or store).
     */
    public static class Section {
        public ConfigFilters filters = new ConfigFilters();
    }

    public static InternalConfig loadFromAssets(Context context) {
        return ConfigValue.fromAsset(context, "core/config/internal_config.json", InternalConfig.class);
    }
}
