package com.talmelin.core.utils;

import android.util.Patterns;

/**
 * Small checks the app's screens share.
 */
public class ApplicationUtils {
    /**
     * Whether the text is a web address, as android.util.Patterns.WEB_URL reads one.
     */
    public static boolean isWebURLValid(String url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }
}
