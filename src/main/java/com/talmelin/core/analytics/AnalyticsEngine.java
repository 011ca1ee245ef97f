package com.talmelin.core.analytics;

/**
 * Base of the analytics engines: the name that AnalyticsEngineManager registers an engine under.
 */
public abstract class AnalyticsEngine implements IAnalyticsEngine {
    private final String name;

    protected AnalyticsEngine(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
