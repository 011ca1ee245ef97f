package com.talmelin.core.analytics.events;

/**
 * Posted when the reader closes the page it shows.
 */
public class AnalyticsEventClosePage {
}
