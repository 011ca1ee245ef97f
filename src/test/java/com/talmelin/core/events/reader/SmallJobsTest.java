package com.talmelin.core.events.reader;

import static org.junit.Assert.assertEquals;

import com.talmelin.core.ui.widgets.multilevellistview.NestType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmallJobsTest {
    @Test
    public void clickPositionIsAFractionOfTheWidth() {
        assertEquals(0.25f, new ClickOnWebviewEvent(270, 1080).getPercentX(), 0f);
    }

    @Test
    public void nestTypeFromValue() {
        assertEquals(NestType.SINGLE, NestType.fromValue(0));
        assertEquals(NestType.MULTIPLE, NestType.fromValue(1));
        assertEquals(NestType.MULTIPLE, NestType.fromValue(-3));
    }
}
