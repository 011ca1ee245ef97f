package com.talmelin.core.managers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmelin.core.config.v3.base.ConfigValue;

import java.util.HashMap;
import java.util.Locale;

/**
 * The app's texts by key, read from assets/core/localization/LANGUAGE.json (English when the
 * device's language has no file).
 */
public class LocalizationManager {
    private static final LocalizationManager instance = new LocalizationManager();

    private HashMap<String, String> strings = new HashMap<>();

    public static LocalizationManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        HashMap<String, String> loaded = load(context, Locale.getDefault().getLanguage());
        strings = loaded != null ? loaded : load(context, "en");
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, String> load(Context context, String language) {
        return ConfigValue.fromAsset(context, "core/localization/" + language + ".json", HashMap.class);
    }

    /**
     * The text for this key, or the key itself when there is none.
     */
    public String getString(String key) {
        String value = strings.get(key);
        return value != null ? value : key;
    }

    /**
     * Replaces, in the view and all its children, each text that is a key with the key's text.
     */
    public void localizeView(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String key = textView.getText().toString();
            if (strings.containsKey(key)) {
                textView.setText(strings.get(key));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                localizeView(group.getChildAt(i));
            }
        }
    }
}
