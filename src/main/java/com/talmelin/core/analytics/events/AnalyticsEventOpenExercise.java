package com.talmelin.core.analytics.events;

/**
 * Posted when the reader opens an exercise of the open book.
 */
public class AnalyticsEventOpenExercise {
}
