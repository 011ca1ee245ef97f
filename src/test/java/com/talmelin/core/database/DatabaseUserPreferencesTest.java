/*
 * Checks the store found in DatabaseManager under the category "UserPreferences". Values are kept
 * apart per user id, and a user with nothing saved reads back false, 0 or null.
 */
package com.talmelin.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talmelin.core.database.core.IDatabaseUserPreferences;
import com.talmelin.core.managers.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUserPreferencesTest {
    @Test
    public void theStartsStoreKeepsEachUsersPreferences() {
        IDatabaseUserPreferences store = (IDatabaseUserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");
        store.saveCurrentLanguage("ann", "fr");
        store.saveCurrentLanguage("bob", "de");
        // Saves a second language for ann after bob's. This shows that the latest save wins and
        // that it leaves bob's value untouched.
        store.saveCurrentLanguage("ann", "es");
        store.saveDontShowCommunication("ann");
        store.setLastViewShelf("bob", 42L);
        store.saveExpiredLicenses("ann", Set.of("l1", "l2"));
        store.setLastUsers(new HashSet<>(Set.of("ann", "bob")));
        store.saveLastDynamicConfig("ann", "{\"features\":{\"usersReadOnly\":true}}");

        assertEquals("es", store.loadCurrentLanguage("ann"));
        assertEquals("de", store.loadCurrentLanguage("bob"));
        assertTrue(store.loadDontShowCommunication("ann"));
        assertFalse(store.loadDontShowCommunication("bob"));
        assertEquals(42L, store.getLastViewShelf("bob"));
        // ann never set a shelf view time, so the store's default of 0 comes back.
        assertEquals(0L, store.getLastViewShelf("ann"));
        assertEquals(Set.of("l1", "l2"), store.loadLastExpiredLicenses("ann"));
        // bob saved no licenses, so the load gives null rather than an empty set.
        assertNull(store.loadLastExpiredLicenses("bob"));
        assertEquals(Set.of("ann", "bob"), store.getLastUsers());
        // The saved JSON comes back parsed into a config, so a nested feature flag can be read
        // from it.
        assertTrue(store.loadLastDynamicConfig("ann").features.usersReadOnly.getValue());
        // No config was saved for bob, so the load gives null.
        assertNull(store.loadLastDynamicConfig("bob"));
    }
}
