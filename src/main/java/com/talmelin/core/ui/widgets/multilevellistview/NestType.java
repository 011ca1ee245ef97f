/*
 * Two nesting modes, each with an integer code. fromValue maps 0 to SINGLE and every other value
 * to MULTIPLE.
 */
package com.talmelin.core.ui.widgets.multilevellistview;

public enum NestType {
    SINGLE(0),
    MULTIPLE(1);

    private int value;

    NestType(int value) {
        this.value = value;
    }

    public static NestType fromValue(int value) {
        switch (value) {
            case 0:
                return SINGLE;
            default:
                return MULTIPLE;
        }
    }

    public int getValue() {
        return value;
    }
}
