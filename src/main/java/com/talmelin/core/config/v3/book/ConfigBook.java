package com.talmelin.core.config.v3.book;

import android.content.Context;

import com.talmelin.core.config.v3.base.ConfigValue;

/**
 * How a book is shown in the reader.
 */
public class ConfigBook {
    public final ConfigBookSidebar sidebar = new ConfigBookSidebar();

    public static ConfigBook loadFromAsset(Context context, String path) {
        return ConfigValue.fromAsset(context, path, ConfigBook.class);
    }
}
