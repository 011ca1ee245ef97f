package com.talmelin.core.managers;

import com.talmelin.core.database.core.DBInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * The database managers, by the category of the @DBInterface interfaces they implement.
 */
public class DatabaseManager {
    private static final Map<String, Object> managers = new HashMap<>();

    /**
     * Registers the manager under the category of each @DBInterface interface it implements,
     * replacing any manager registered there before.
     */
    public static void registerManager(Object manager) {
        for (Class<?> type : manager.getClass().getInterfaces()) {
            DBInterface dbInterface = type.getAnnotation(DBInterface.class);
            if (dbInterface != null) {
                managers.put(dbInterface.category(), manager);
            }
        }
    }

    /**
     * The manager registered for this category, or null.
     */
    public static Object getManagerByCategory(String category) {
        return managers.get(category);
    }
}
