/*
 * Defines the app theme as named config values, each with a default. These cover the main and
 * status colors, desk bar item strings, highlight colors, search colors, a fixed selection color
 * and font file names. getValueForKey reads any field of the theme by its Java field name through
 * reflection. This lets callers choose a theme value from a string key instead of a direct field
 * access.
 */
package com.talmelin.core.config.v4.app;

import com.google.gson.JsonArray;
import com.talmelin.core.config.v3.base.ConfigValueColor;
import com.talmelin.core.config.v3.base.ConfigValueColorList;
import com.talmelin.core.config.v3.base.ConfigValueString;

import java.lang.reflect.Field;

public class ConfigAppTheme {

    /**
     * Plain string, not a config value; it starts as "default".
     */
    public String label = "default";

    // Main Colors

    public final ConfigValueColor primaryColor = new ConfigValueColor("Primary Color", "rgba(16,129,127,1)");
    public final ConfigValueColor primaryBackColor = new ConfigValueColor("Primary Back Color", "rgba(255,255,255,1)");
    public final ConfigValueColor defaultColor = new ConfigValueColor("Default Color", "rgba(183,201,206,1)");
    public final ConfigValueColor fontDarkGrey = new ConfigValueColor("Font dark grey", "rgba(52,73,94,1)");
    public final ConfigValueColor fontWarmGrey = new ConfigValueColor("Font warm grey", "rgba(151,151,151,1)");

    public ConfigValueColor inverseColor = new ConfigValueColor("Inverse Color", "rgba(52,73,94,1)");
    public ConfigValueColor dangerColor = new ConfigValueColor("Danger Color", "rgba(208,0,0,1)");
    public final ConfigValueColor disabledColor = new ConfigValueColor("Disabled Color", "rgba(151,151,151,1)");
    public final ConfigValueColor secondaryColor = new ConfigValueColor("Seondary Color", "rgba(74,144,226,1)");
    public ConfigValueColor successColor = new ConfigValueColor("Success Color", "rgba(46,204,113,1)");
    public ConfigValueColor infoColor = new ConfigValueColor("Info Color", "rgba(52,152,219,1)");
    public ConfigValueColor warningColor = new ConfigValueColor("Warning Color", "rgba(241,196,156,1)");

    // Desk Colors

    public ConfigValueString gt_desk_item_library = new ConfigValueString("barItemLibrary", "bar_item_library");
    public ConfigValueString gt_desk_item_store = new ConfigValueString("barItemStore", "bar_item_store");
    public ConfigValueString gt_desk_item_profile = new ConfigValueString("barItemProfile", "bar_item_profile");
    public ConfigValueString gt_desk_item_notification = new ConfigValueString("barItemNotification", "bar_item_notification");
    public ConfigValueString gt_desk_item_stats = new ConfigValueString("barItemStats", "bar_item_stats");
    public ConfigValueString gt_desk_item_assignment = new ConfigValueString("barItemAssignment", "bar_item_assignment");
    public ConfigValueString gt_desk_item_notebook = new ConfigValueString("barItemNotebook", "bar_item_notebook");

    // Color Picker
    public final ConfigValueColorList highlightColors = new ConfigValueColorList("highlightColors", createHighlightColors());
    /**
     * Builds a new array of five hex colors, from yellow-ish #ffeb6b to #d9b2ff, in the order the
     * picker receives them.
     */
    private JsonArray createHighlightColors() {
        JsonArray array = new JsonArray();

        array.add("#ffeb6b");
        array.add("#c0ed72");
        array.add("#add8ff");
        array.add("#ffb0ca");
        array.add("#d9b2ff");

        return array;
    }

    // Search
    public ConfigValueColor searchHighlightColor = new ConfigValueColor("Color for highlighting search", "#F2007D");
    public ConfigValueColor searchBackgroundColor = new ConfigValueColor("Background color for search content cell", "rgba(26,188,156,1)");
    public ConfigValueColor searchTextColor = new ConfigValueColor("Text color for search content cell", "rgba(255,255,255,1)");

    // Selection
    public final int selectionColor = 0xFF0288D1;

    // Fonts
    public final ConfigValueString fontNormal = new ConfigValueString("", "Open Sans-Regular.ttf");
    public final ConfigValueString fontSemiBold = new ConfigValueString("", "Open Sans-Semibold.ttf");
    public final ConfigValueString fontBold = new ConfigValueString("", "Open Sans-Bold.ttf");

    /**
     * thirdColor and fourthColor have no initializer, so they stay null until assigned, and
     * getValueForKey returns null for them.
     */
    public ConfigValueColor thirdColor;
    public ConfigValueColor fourthColor;

    // Utils
    public <T> T getValueForKey(String key) {
        Class<?> clazz = this.getClass();
        while (clazz != null) {
            Field field;
            try {
                field = clazz.getDeclaredField(key);
                // Needed to read fields that are not public, for example ones declared private in
                // a subclass.
                field.setAccessible(true);
                return (T) field.get(this);
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
                continue;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }
}
