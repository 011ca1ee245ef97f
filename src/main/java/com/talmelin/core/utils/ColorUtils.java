package com.talmelin.core.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.SeekBar;

public class ColorUtils {
    /**
     * Parses "rgba(r,g,b,a)" (alpha from 0 to 1) or "#rrggbb" / "#aarrggbb" into an ARGB int.
     */
    public static int parse(String color) {
        if (color.startsWith("rgba(")) {
            String[] parts = color.substring(5, color.indexOf(')')).split(",");
            return Color.argb(Math.round(Float.parseFloat(parts[3].trim()) * 255),
                    Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
        }
        return Color.parseColor(color);
    }

    /**
     * Colours the bar's progress and its thumb.
     */
    public static void setSeekBarColor(SeekBar seekBar, int color) {
        seekBar.setProgressTintList(ColorStateList.valueOf(color));
        seekBar.setThumbTintList(ColorStateList.valueOf(color));
    }
}
