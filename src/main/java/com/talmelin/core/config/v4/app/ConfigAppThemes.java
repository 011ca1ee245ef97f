package com.talmelin.core.config.v4.app;

import java.util.ArrayList;

/**
 * The app's themes; the one whose label is current is in use.
 */
public class ConfigAppThemes {
    public String current = "default";
    public ArrayList<ConfigAppTheme> themes = new ArrayList<>();

    /**
     * The current theme, else the first one, else the default colours.
     */
    public ConfigAppTheme getTheme() {
        for (ConfigAppTheme theme : themes) {
            if (theme.label.equals(current)) {
                return theme;
            }
        }
        return themes.isEmpty() ? new ConfigAppTheme() : themes.get(0);
    }
}
