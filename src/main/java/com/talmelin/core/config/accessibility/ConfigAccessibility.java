package com.talmelin.core.config.accessibility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reading accessibility settings: the font size range, the fonts (the first is the book's own
 * font) and the contrasts by name.
 */
public class ConfigAccessibility {
    public int fontSizeMin = 12;
    public int fontSizeMax = 32;
    public int fontSizeStep = 2;
    public int fontSizeDefault = 16;
    public ArrayList<String> fonts = new ArrayList<>();
    public HashMap<String, ConfigAccessibilityContrast> contrasts = new HashMap<>();
}
