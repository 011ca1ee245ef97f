/*
 * Holds one book's accessibility choices. AccessibilityManager stores each instance under its
 * sharing id, marks that id for the next server synchronization whenever it is set, and replaces
 * each null value with the config default or a fixed fallback when read.
 */
package com.talmelin.core.models;

/**
 * The accessibility settings of one book, keyed by its sharing id. A null value is one the user
 * has not set.
 */
public class Accessibility {
    /**
     * This is the map key in AccessibilityManager, and it is final, so a stored entry always
     * matches its key.
     */
    private final String sharingId;
    private Integer fontSize;
    private String fontName;
    private String contrastName;
    /**
     * Boxed so that unset (null) differs from false; AccessibilityManager reads null as disabled.
     */
    private Boolean altMediaEnabled;

    public Accessibility(String sharingId) {
        this.sharingId = sharingId;
    }

    public String getSharingId() {
        return sharingId;
    }

    public Integer getFontSize() {
        return fontSize;
    }

    public void setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getContrastName() {
        return contrastName;
    }

    public void setContrastName(String contrastName) {
        this.contrastName = contrastName;
    }

    public Boolean getAltMediaEnabled() {
        return altMediaEnabled;
    }

    public void setAltMediaEnabled(Boolean altMediaEnabled) {
        this.altMediaEnabled = altMediaEnabled;
    }
}
