package com.talmelin.core.analytics.events;

/**
 * Text to speech in the reader: what is read aloud and what the user did with the player.
 */
public class AnalyticsEventListen {
    public enum Source {
        page,
        selection
    }

    public enum Action {
        play,
        pause,
        resume,
        stop,
        pageChanged
    }

    private final Source source;
    private final Action action;
    /**
     * Characters of the selection read aloud (selection source).
     */
    private final int selectionLength;

    public AnalyticsEventListen(Source source, Action action, int selectionLength) {
        this.source = source;
        this.action = action;
        this.selectionLength = selectionLength;
    }

    public Source getSource() {
        return source;
    }

    public Action getAction() {
        return action;
    }

    public int getSelectionLength() {
        return selectionLength;
    }
}
