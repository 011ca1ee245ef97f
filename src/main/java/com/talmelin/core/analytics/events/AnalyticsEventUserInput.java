package com.talmelin.core.analytics.events;

/**
 * A bookmark, highlight or note of the open book created, changed or deleted by the user.
 */
public class AnalyticsEventUserInput {
    public enum Type {
        bookmark,
        highlight,
        note
    }

    public enum Action {
        create,
        createFromHighlight,
        update,
        delete
    }

    public final Type type;
    public final Action action;
    /**
     * The annotation's id.
     */
    public final String id;

    public AnalyticsEventUserInput(Type type, Action action, String id) {
        this.type = type;
        this.action = action;
        this.id = id;
    }
}
