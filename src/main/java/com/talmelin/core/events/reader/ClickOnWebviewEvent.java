/*
 * Carries a tap's x coordinate and the view width, and gives the tap's horizontal position as a
 * fraction of that width.
 */
package com.talmelin.core.events.reader;

import android.util.Log;

public class ClickOnWebviewEvent {
    private final float clickX;
    private final int width;

    public ClickOnWebviewEvent(float x, int width) {
        Log.d("CLICK", "x=" + x + ", width" + width);
        this.width = width;
        this.clickX = x;
    }

    public float getPercentX() {
        // x 270 with width 1080 gives 0.25.
        return this.clickX / this.width;
    }
}
