package com.talmelin.core.apis.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's server APIs by name ("v2"); the app's start registers them.
 */
public class APIManager {
    private static final Map<String, Object> apis = new HashMap<>();

    public static void registerAPI(String name, Object api) {
        apis.put(name, api);
    }

    /**
     * The API registered under this name, or null.
     */
    public static Object getAPI(String name) {
        return apis.get(name);
    }
}
