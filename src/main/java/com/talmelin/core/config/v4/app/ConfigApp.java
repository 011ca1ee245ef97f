package com.talmelin.core.config.v4.app;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talmelin.core.config.v3.base.ConfigValue;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app config (config.json): screens, themes, features and terms and conditions.
 */
public class ConfigApp {
    public final ConfigAppScreens screens = new ConfigAppScreens();
    public final ConfigAppThemes theme = new ConfigAppThemes();
    public final ConfigAppFeatures features = new ConfigAppFeatures();
    private ConfigAppTermsAndConditions termsAndConditions;
    /**
     * The base URL of the app's server (the v2 API), read by APIServiceV2 at each call.
     */
    public String apiBaseUrl;

    /**
     * The JSON this config was read from: overrideConfig applies only the keys that it holds.
     */
    private transient JsonObject json = new JsonObject();

    public static ConfigApp loadFromAsset(Context context, String path) {
        JsonObject json = ConfigValue.fromAsset(context, path, JsonObject.class);
        return json == null ? null : fromJson(json);
    }

    public static ConfigApp fromJson(String json) {
        return fromJson(JsonParser.parseString(json).getAsJsonObject());
    }

    private static ConfigApp fromJson(JsonObject json) {
        ConfigApp configApp = ConfigValue.GSON.fromJson(json, ConfigApp.class);
        configApp.json = json;
        return configApp;
    }

    public ConfigAppTermsAndConditions getTermsAndConditions() {
        return termsAndConditions;
    }

    /**
     * When users are read only, the screens that would change them are turned off.
     */
    public void checkUsersReadOnly() {
        if (features.usersReadOnly.getValue()) {
            screens.register.enabled = false;
            screens.passwordRecovery.enabled = false;
        }
    }

    /**
     * Takes from the given config every value that its JSON sets, section by section; the other
     * values of this config stay.
     */
    public void overrideConfig(Context context, ConfigApp configApp) {
        override(this, configApp, configApp.json);
    }

    private static void override(Object target, Object source, JsonObject json) {
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            Field field = findField(target.getClass(), entry.getKey());
            if (field == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object from = field.get(source);
                Object to = field.get(target);
                if (entry.getValue().isJsonObject() && from != null && to != null && !(to instanceof ConfigValue) && !(to instanceof Map)) {
                    override(to, from, entry.getValue().getAsJsonObject());
                } else {
                    field.set(target, from);
                }
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    private static Field findField(Class<?> clazz, String name) {
        for (; clazz != null; clazz = clazz.getSuperclass()) {
            try {
                return clazz.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                // declared in a superclass, if anywhere
            }
        }
        return null;
    }
}
