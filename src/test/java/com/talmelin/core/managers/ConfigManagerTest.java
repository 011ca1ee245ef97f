/*
 * Exercises ConfigManager under Robolectric against the app's own asset configs. It covers loading
 * the internal config, config.json as ConfigApp and the default config book, and resolving "@"
 * colour names through the theme. It also covers failing when no config asset can be read,
 * overriding only the values a partial config sets, and swapping the app config when a
 * NewConfigEvent is posted. Colours are compared as the opaque ARGB ints that Color.rgb builds.
 */
package com.talmelin.core.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;

import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.config.v4.app.ConfigAppLogin;
import com.talmelin.core.events.app.ConfigChangeEvent;
import com.talmelin.core.events.app.NewConfigEvent;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    /**
     * Counts the ConfigChangeEvents received while this object is on the bus; it is registered
     * only in the new-config test, which expects exactly one.
     */
    private int changes;

    @Subscribe
    public void onEvent(ConfigChangeEvent event) {
        changes++;
    }

    @Test
    public void theStartLoadsEveryConfigFromAssets() {
        ConfigManager manager = ConfigManager.getInstance();
        ConfigApp app = manager.getConfigApp();

        assertEquals(20, manager.getInternalConfig().pageChangeAreaSize);
        // config.json turns the reader off; the loader forces it on
        assertTrue(app.screens.reader.enabled);
        assertEquals(Color.rgb(16, 129, 127), app.theme.getTheme().primaryColor.getValue());
        assertEquals(2, app.getTermsAndConditions().version.intValue());

        ConfigAppLogin login = app.screens.login;
        assertEquals(Color.rgb(44, 62, 80), login.generic.backgroundColor.getValue());
        assertEquals("school", login.sso.get(0).id);
        // The field is named _default because default is a Java keyword.
        assertTrue(login.sso.get(0)._default);
        // no default_config_book.json in the app's assets: the bundled core/config one is used
        assertEquals(Color.rgb(245, 245, 245), manager.getDefaultConfigBook().sidebar.background_color.getValue());
    }

    @Test
    public void withoutItsConfigAssetsTheInitFailsInsteadOfCrashing() {
        // only the framework's assets: none of this app's configs
        Context noConfigs = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        ConfigManager manager = ConfigManager.getInstance();
        // A failed init is reported as false, and loading the app config afterwards gives null
        // rather than throwing.
        assertFalse(manager.init(noConfigs));
        assertNull(manager.loadConfigApp());
    }

    @Test
    public void atColoursResolveThroughTheCurrentTheme() {
        ConfigAppLogin login = ConfigManager.getInstance().getConfigApp().screens.login;
        // "@primaryColor" (the default) and "@secondaryColor" (set in config.json)
        assertEquals(Color.rgb(16, 129, 127), login.generic.color.getValue());
        assertEquals(Color.rgb(74, 144, 226), login.generic.actionButtonColor.getValue());
        // "#34495e" in the theme, reached through "@fontDarkGrey"
        assertEquals(Color.rgb(52, 73, 94), login.generic.textcolor2.getValue());
    }

    @Test
    public void aLocalConfigOverridesOnlyTheValuesItSets() {
        ConfigApp app = ConfigManager.getInstance().getConfigApp();
        // The partial config sets just two values, and the asserts after it check that everything
        // it leaves out keeps the value loaded from the assets.
        app.overrideConfig(RuntimeEnvironment.getApplication(), ConfigApp.fromJson(
                "{\"features\":{\"usersReadOnly\":true},\"screens\":{\"login\":{\"generic\":{\"icons\":false}}}}"));

        assertTrue(app.features.usersReadOnly.getValue());
        assertFalse(app.screens.login.generic.icons.getValue());
        // These values are absent from the override, so they keep their loaded values: true, the
        // reader forced on, and the login background colour.
        assertTrue(app.features.termsValidationMandatory.getValue());
        assertTrue(app.screens.reader.enabled);
        assertEquals(Color.rgb(44, 62, 80), app.screens.login.generic.backgroundColor.getValue());

        // Runs after the override, so it sees usersReadOnly true; with that flag, the register
        // screen ends up disabled.
        app.checkUsersReadOnly();
        assertFalse(app.screens.register.enabled);
    }

    @Test
    public void aNewConfigEventReplacesTheAppConfig() {
        ConfigApp before = ConfigManager.getInstance().getConfigApp();
        // The object is registered only around the post, so the counter sees just this change.
        // Unregistering in finally takes it off the bus even if the post throws.
        EventsManager.getEventBus().register(this);
        try {
            // The asserts below expect the new app config and the ConfigChangeEvent to be in place
            // by the time this post returns.
            EventsManager.getEventBus().post(new NewConfigEvent("{\"features\":{\"termsValidationMandatory\":false}}"));
        } finally {
            EventsManager.getEventBus().unregister(this);
        }

        ConfigApp after = ConfigManager.getInstance().getConfigApp();
        // The config must be a new ConfigApp object, not the old one changed in place.
        assertNotSame(before, after);
        // This value comes from the event's JSON.
        assertFalse(after.features.termsValidationMandatory.getValue());
        assertEquals(1, changes);
    }
}
