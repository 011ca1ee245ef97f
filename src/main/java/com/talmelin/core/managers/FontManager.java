package com.talmelin.core.managers;

import android.content.Context;
import android.graphics.Typeface;

import java.io.IOException;

/**
 * Typefaces of the fonts shipped in assets/fonts (NAME.ttf); a name without a file, such as the
 * book's own font entry, gives the default typeface.
 */
public class FontManager {
    private static final FontManager instance = new FontManager();

    public static FontManager getInstance() {
        return instance;
    }

    public Typeface getTypeFace(Context context, String name) {
        String path = "fonts/" + name + ".ttf";
        try {
            context.getAssets().open(path).close();
        } catch (IOException e) {
            return Typeface.DEFAULT;
        }
        return Typeface.createFromAsset(context.getAssets(), path);
    }
}
