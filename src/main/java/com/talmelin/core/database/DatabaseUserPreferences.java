/*
 * Implements IDatabaseUserPreferences over one SharedPreferences file: private helpers build each
 * key from a preference name and a user id, then read or write a string, boolean, long or string
 * set. Each write opens its own editor and commits with apply(), so the in-memory value changes at
 * once while the disk write happens later. Absent entries read as null for strings, sets and
 * objects, false for booleans and 0 for longs. The dynamic config and the accepted conditions are
 * stored as JSON text and parsed again on each load.
 */
package com.talmelin.core.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.talmelin.core.apis.v2.user.AcceptedCondition;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.database.core.IDatabaseUserPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The user preferences in the app's SharedPreferences file "user_preferences", each under its
 * name and the user's id ("currentLanguage:ann"); accepted conditions as JSON. The global
 * last-users entry has no user id.
 */
public class DatabaseUserPreferences implements IDatabaseUserPreferences {
    /**
     * Serializes AcceptedCondition, whose fields are plain Integer and String, so the ConfigValue
     * adapter is not needed.
     */
    private static final Gson GSON = new Gson();

    private final SharedPreferences preferences;

    public DatabaseUserPreferences(Context context) {
        preferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The key of a preference of a user: the names hold no ':', so two keys never clash.
     */
    private static String key(String idUser, String name) {
        // For idUser "ann" and name "lastSearch" this gives "lastSearch:ann"; a null idUser gives
        // "lastSearch:null", since string concatenation writes null as text.
        return name + ":" + idUser;
    }

    private void put(String idUser, String name, String value) {
        // Storing a null string removes the key, so a later get returns null.
        preferences.edit().putString(key(idUser, name), value).apply();
    }

    private String get(String idUser, String name) {
        return preferences.getString(key(idUser, name), null);
    }

    private void putBoolean(String idUser, String name, boolean value) {
        preferences.edit().putBoolean(key(idUser, name), value).apply();
    }

    private boolean getBoolean(String idUser, String name) {
        // An absent key reads as false, so each flag starts off until a save sets it.
        return preferences.getBoolean(key(idUser, name), false);
    }

    private void putLong(String idUser, String name, long value) {
        preferences.edit().putLong(key(idUser, name), value).apply();
    }

    private long getLong(String idUser, String name) {
        // An absent key reads as 0; a shelf never viewed gives lastViewShelf 0.
        return preferences.getLong(key(idUser, name), 0);
    }

    /**
     * A copy of the stored set (SharedPreferences' own must not change), or null.
     */
    private HashSet<String> getSet(String key) {
        // Unlike get, this takes a full key, so callers build per-user keys with key() themselves.
        Set<String> set = preferences.getStringSet(key, null);
        return set == null ? null : new HashSet<>(set);
    }

    @Override
    public void saveCurrentLanguage(String idUser, String language) {
        put(idUser, "currentLanguage", language);
    }

    @Override
    public String loadCurrentLanguage(String idUser) {
        return get(idUser, "currentLanguage");
    }

    @Override
    public void setLastUsers(HashSet<String> lastUsers) {
        // Bare key "lastUsers" with no user id: one set for every user of the app.
        preferences.edit().putStringSet("lastUsers", lastUsers).apply();
    }

    @Override
    public HashSet<String> getLastUsers() {
        // A fresh copy, or null until setLastUsers has stored a set.
        return getSet("lastUsers");
    }

    @Override
    public String getDictionaryLanguage(String idUser) {
        return get(idUser, "dictionaryLanguage");
    }

    @Override
    public void setDictionaryLanguage(String idUser, String dictionary) {
        put(idUser, "dictionaryLanguage", dictionary);
    }

    @Override
    public void saveSelectedDeskItem(String idUser, String deskItem) {
        put(idUser, "selectedDeskItem", deskItem);
    }

    @Override
    public String loadSelectedDeskItem(String idUser) {
        return get(idUser, "selectedDeskItem");
    }

    @Override
    public void newBookInShelf(String idUser, boolean value) {
        // Unlike the dont… flags below, this one is written with the given value, so it can go
        // back to false.
        putBoolean(idUser, "newBookInShelf", value);
    }

    @Override
    public boolean hasNewBookInShelf(String idUser) {
        return getBoolean(idUser, "newBookInShelf");
    }

    @Override
    public long getLastViewShelf(String idUser) {
        return getLong(idUser, "lastViewShelf");
    }

    @Override
    public void setLastViewShelf(String idUser, long lastViewShelf) {
        putLong(idUser, "lastViewShelf", lastViewShelf);
    }

    @Override
    public long getLastViewAssignments(String idUser) {
        return getLong(idUser, "lastViewAssignments");
    }

    @Override
    public void setLastViewAssignments(String idUser, long lastViewAssignments) {
        putLong(idUser, "lastViewAssignments", lastViewAssignments);
    }

    @Override
    public void saveLastSearch(String idUser, String search) {
        put(idUser, "lastSearch", search);
    }

    @Override
    public String getLastSearch(String idUser) {
        return get(idUser, "lastSearch");
    }

    @Override
    public void saveLastDeskSearch(String idUser, String search) {
        put(idUser, "lastDeskSearch", search);
    }

    @Override
    public String getLastDeskSearch(String idUser) {
        return get(idUser, "lastDeskSearch");
    }

    @Override
    public void saveDontShowCommunication(String idUser) {
        // Only true is ever written here, so nothing in this class turns the flag off once saved.
        putBoolean(idUser, "dontShowCommunication", true);
    }

    @Override
    public boolean loadDontShowCommunication(String idUser) {
        return getBoolean(idUser, "dontShowCommunication");
    }

    @Override
    public void saveDontNotifyNoWifiBeforeDownload(String idUser) {
        putBoolean(idUser, "dontNotifyNoWifiBeforeDownload", true);
    }

    @Override
    public boolean dontNotifyNoWifiBeforeDownload(String idUser) {
        return getBoolean(idUser, "dontNotifyNoWifiBeforeDownload");
    }

    @Override
    public void saveDontNotifyBeforeDownloadRemoving(String idUser) {
        putBoolean(idUser, "dontNotifyBeforeDownloadRemoving", true);
    }

    @Override
    public boolean dontNotifyBeforeDownloadRemoving(String idUser) {
        return getBoolean(idUser, "dontNotifyBeforeDownloadRemoving");
    }

    @Override
    public void saveOnBoardHelperAlreadyDisplayed(String idUser, boolean onBoardHelperAlreadyDisplayed) {
        putBoolean(idUser, "onBoardHelperAlreadyDisplayed", onBoardHelperAlreadyDisplayed);
    }

    @Override
    public boolean loadOnBoardHelperAlreadyDisplayed(String idUser) {
        return getBoolean(idUser, "onBoardHelperAlreadyDisplayed");
    }

    @Override
    public String getAnnotationsSorter(String idUser) {
        return get(idUser, "annotationsSorter");
    }

    @Override
    public void setAnnotationsSorter(String idUser, String sorter) {
        put(idUser, "annotationsSorter", sorter);
    }

    @Override
    public String getAnnotationsFilters(String idUser) {
        return get(idUser, "annotationsFilters");
    }

    @Override
    public void setAnnotationsFilters(String idUser, String filters) {
        put(idUser, "annotationsFilters", filters);
    }

    @Override
    public void saveLastDynamicConfig(String idUser, String configAsJSONString) {
        // Kept as raw JSON text; loadLastDynamicConfig parses it again at each call.
        put(idUser, "lastDynamicConfig", configAsJSONString);
    }

    @Override
    public ConfigApp loadLastDynamicConfig(String idUser) {
        String json = get(idUser, "lastDynamicConfig");
        // The parsed ConfigApp keeps this JSON, so overrideConfig applies only the keys saved
        // here; malformed or non-object JSON throws in JsonParser or getAsJsonObject.
        return json == null ? null : ConfigApp.fromJson(json);
    }

    @Override
    public void saveAcceptedConditions(String idUser, AcceptedCondition acceptedCondition) {
        // A null acceptedCondition is saved as the text "null", which loads back as null.
        put(idUser, "acceptedConditions", GSON.toJson(acceptedCondition));
    }

    @Override
    public AcceptedCondition loadAcceptedConditions(String idUser) {
        // Gson returns null for a null string, so a user with no saved entry gets null.
        return GSON.fromJson(get(idUser, "acceptedConditions"), AcceptedCondition.class);
    }

    @Override
    public Set<String> loadLastExpiredLicenses(String idUser) {
        // Built with key(), so it matches saveExpiredLicenses: "expiredLicenses:" followed by the
        // user id.
        return getSet(key(idUser, "expiredLicenses"));
    }

    @Override
    public void saveExpiredLicenses(String idUser, Set<String> expiredLicenses) {
        preferences.edit().putStringSet(key(idUser, "expiredLicenses"), expiredLicenses).apply();
    }
}
