package com.talmelin.core.analytics.events;

import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.models.book.v2.Book;

/**
 * Something done with a book or an assignment: bought, downloaded, opened, removed...
 */
public class AnalyticsEventBook {
    /**
     * Where the user did it. Download results carry unknow: the engines take the origin of the
     * download's start.
     */
    public enum From {
        shelf,
        store,
        reader,
        unknow
    }

    public enum Action {
        purchased,
        downloadStarted,
        downloadSucceeded,
        downloadFailed,
        downloadCanceled,
        opened,
        infosOpened,
        removed
    }

    private final From from;
    private final Action action;
    /**
     * A Book or an Assignment.
     */
    private final Object content;

    public AnalyticsEventBook(From from, Action action, Object content) {
        this.from = from;
        this.action = action;
        this.content = content;
    }

    public From getFrom() {
        return from;
    }

    public Action getAction() {
        return action;
    }

    public Object getContent() {
        return content;
    }

    public boolean isBook() {
        return content instanceof Book;
    }

    public boolean isAssignment() {
        return content instanceof Assignment;
    }
}
