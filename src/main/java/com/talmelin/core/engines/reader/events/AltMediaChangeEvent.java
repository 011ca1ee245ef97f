package com.talmelin.core.engines.reader.events;

/**
 * Posted when the alternative texts of the open book's media are turned on or off.
 */
public class AltMediaChangeEvent {
    private final boolean enabled;

    public AltMediaChangeEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
