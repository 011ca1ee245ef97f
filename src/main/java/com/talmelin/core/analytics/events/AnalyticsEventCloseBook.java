package com.talmelin.core.analytics.events;

/**
 * Posted when the reader closes the open book.
 */
public class AnalyticsEventCloseBook {
}
