/*
 * Roots the per-screen configuration: each field holds one screen's settings object. Every field
 * is created eagerly, so each screen starts with its defaults even when no value is supplied for
 * it. The fields are grouped into server access screens, main views such as desk, shelf, store and
 * reader, and shared filters and user inputs.
 */
package com.talmelin.core.config.v4.app;

public class ConfigAppScreens {

    // General Settings
    public ConfigAppSplashscreen splashscreen = new ConfigAppSplashscreen();

    // Server Access
    public final ConfigAppLogin login = new ConfigAppLogin();
    public final ConfigAppRegister register = new ConfigAppRegister();
    public final ConfigAppPasswordRecovery passwordRecovery = new ConfigAppPasswordRecovery();

    // Main Views
    public final ConfigAppDesk desk = new ConfigAppDesk();
    public final ConfigAppStats stats = new ConfigAppStats();
    public final ConfigAppShelf shelf = new ConfigAppShelf();
    public final ConfigAppStore store = new ConfigAppStore();
    public final ConfigAppNotebook notebook = new ConfigAppNotebook();
    public final ConfigAppAssignments assignments = new ConfigAppAssignments();
    /**
     * messaging, splashscreen, contentDetails and languages are not final and can be swapped for
     * another instance. The final fields keep their object, and only that object's contents can
     * change.
     */
    public ConfigAppMessaging messaging = new ConfigAppMessaging();
    public ConfigAppContentDetails contentDetails = new ConfigAppContentDetails();
    public final ConfigAppReader reader = new ConfigAppReader();
    public final ConfigAppUserProfile userProfile = new ConfigAppUserProfile();
    public ConfigAppLanguages languages = new ConfigAppLanguages();

    // General
    public final ConfigAppFilters filters = new ConfigAppFilters();
    public final ConfigAppUserInputs userInputs = new ConfigAppUserInputs();
}
