/*
 * Checks that the event turns a click's x into a fraction of the view width: 270 of 1080 px is
 * 0.25.
 */
package com.talmelin.core.events.reader;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClickOnWebviewEventTest {
    @Test
    public void clickPositionIsAFractionOfTheWidth() {
        assertEquals(0.25f, new ClickOnWebviewEvent(270, 1080).getPercentX(), 0f);
    }
}
