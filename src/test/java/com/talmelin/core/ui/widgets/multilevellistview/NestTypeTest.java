/*
 * fromValue maps 0 to SINGLE and each other tested value, including the negative -3, to MULTIPLE.
 */
package com.talmelin.core.ui.widgets.multilevellistview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NestTypeTest {
    @Test
    public void nestTypeFromValue() {
        assertEquals(NestType.SINGLE, NestType.fromValue(0));
        assertEquals(NestType.MULTIPLE, NestType.fromValue(1));
        assertEquals(NestType.MULTIPLE, NestType.fromValue(-3));
    }
}
