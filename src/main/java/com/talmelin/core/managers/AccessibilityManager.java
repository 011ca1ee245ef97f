package com.talmelin.core.managers;

import com.talmelin.core.config.accessibility.ConfigAccessibility;
import com.talmelin.core.config.accessibility.ConfigAccessibilityContrast;
import com.talmelin.core.models.Accessibility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The books' accessibility settings, kept by sharing id, with the defaults and ranges of the
 * internal config's accessibility section, and the reader's current page mode.
 */
public class AccessibilityManager {
    private static final AccessibilityManager instance = new AccessibilityManager();

    private final HashMap<String, Accessibility> bookAccessibilities = new HashMap<>();
    /**
     * The sharing ids of the settings changed since they last reached the server.
     */
    private final HashSet<String> changedSharingIds = new HashSet<>();
    private int currentPageMode = 1;

    public static AccessibilityManager getInstance() {
        return instance;
    }

    private static ConfigAccessibility config() {
        return ConfigManager.getInstance().getInternalConfig().accessibility;
    }

    /**
     * The stored settings of the book, or new empty ones (stored once set).
     */
    public Accessibility getBookAccessibility(String sharingId) {
        Accessibility accessibility = bookAccessibilities.get(sharingId);
        return accessibility != null ? accessibility : new Accessibility(sharingId);
    }

    public void setBookAccessibility(Accessibility accessibility) {
        bookAccessibilities.put(accessibility.getSharingId(), accessibility);
        changedSharingIds.add(accessibility.getSharingId());
    }

    /**
     * The settings changed since they last reached the server, by sharing id.
     */
    public HashMap<String, Accessibility> getChangedBookAccessibilities() {
        HashMap<String, Accessibility> changed = new HashMap<>();
        for (String sharingId : changedSharingIds) {
            changed.put(sharingId, bookAccessibilities.get(sharingId));
        }
        return changed;
    }

    public void setSynchronized(Set<String> sharingIds) {
        changedSharingIds.removeAll(sharingIds);
    }

    public int getFontSizeMin() {
        return config().fontSizeMin;
    }

    public int getFontSizeMax() {
        return config().fontSizeMax;
    }

    public int getFontSizeStep() {
        return config().fontSizeStep;
    }

    public int getFontSize(Accessibility accessibility) {
        return accessibility.getFontSize() != null ? accessibility.getFontSize() : config().fontSizeDefault;
    }

    /**
     * An empty name is the book's own font.
     */
    public String getFontName(Accessibility accessibility) {
        return accessibility.getFontName() != null ? accessibility.getFontName() : "";
    }

    public String getContrast(Accessibility accessibility) {
        return accessibility.getContrastName() != null ? accessibility.getContrastName() : "default";
    }

    public boolean isAltMediaEnabled(Accessibility accessibility) {
        return Boolean.TRUE.equals(accessibility.getAltMediaEnabled());
    }

    public HashMap<String, ConfigAccessibilityContrast> getContrasts() {
        return config().contrasts;
    }

    /**
     * The fonts the user can pick, the book's own font first.
     */
    public ArrayList<String> getFontNames() {
        return new ArrayList<>(config().fonts);
    }

    public int getCurrentPageMode() {
        return currentPageMode;
    }

    public void setCurrentPageMode(int pageMode) {
        currentPageMode = pageMode;
    }
}
