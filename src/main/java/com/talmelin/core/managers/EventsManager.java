package com.talmelin.core.managers;

import com.talmelin.core.events.app.ConfigChangeEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus and the events that the managers publish on it.
 */
public class EventsManager {
    private static final EventsManager instance = new EventsManager();

    public static EventsManager getInstance() {
        return instance;
    }

    public static EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public void publishConfigChangeEvent() {
        getEventBus().post(new ConfigChangeEvent());
    }
}
