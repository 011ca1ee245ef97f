package com.talmelin.core.ui.accessibility;

import android.graphics.Typeface;

/**
 * What the reader (the accessibility sheet's host) gives the sheet and is told by it.
 */
public interface AccessibilityFragmentListener {
    int getAccessibilityBackgroundColor();

    int getAccessibilityInputsNormalColor();

    void onAccessibilityFontSizeChanged(int fontSize);

    /**
     * An empty name is the book's own font; typeface is null when the reader is to load it.
     */
    void onAccessibilityFontChanged(String fontName, Typeface typeface);

    void onAccessibilityContrastChanged(String contrastName);

    void onAccessibilityPageModeChanged(int pageMode);
}
