package com.talmelin.core.analytics.events;

/**
 * Posted when the reader shows a page of the open book.
 */
public class AnalyticsEventOpenPage {
    public final String pageId;
    public final String pageTitle;

    public AnalyticsEventOpenPage(String pageId, String pageTitle) {
        this.pageId = pageId;
        this.pageTitle = pageTitle;
    }
}
