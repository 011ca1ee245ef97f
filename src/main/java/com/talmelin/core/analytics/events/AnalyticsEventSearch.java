package com.talmelin.core.analytics.events;

/**
 * A search, in the library, the store or the open book.
 */
public class AnalyticsEventSearch {
    public enum From {
        library,
        store,
        reader
    }

    private final From from;
    private final String searchTerms;

    public AnalyticsEventSearch(From from, String searchTerms) {
        this.from = from;
        this.searchTerms = searchTerms;
    }

    public From getFrom() {
        return from;
    }

    public String getSearchTerms() {
        return searchTerms;
    }
}
