package com.talmelin.core.config.v4.app;

import androidx.collection.ArraySet;

import java.util.ArrayList;

/**
 * A content filter of the desk: its type ("values", "range", "group_checks", "group_radios"),
 * its name (a localization key), the field it filters on, and its current selection. The items
 * of a group are filters themselves, each with its own name, filter and selected flag. A check
 * group whose operator is "AND" is selected item by item, any other one as a whole.
 */
public class ConfigFilter {
    public String type;
    public String name;
    public String filter;
    public ArrayList<ConfigFilter> items;
    public String operator = "OR";
    public boolean selected;
    public ArraySet<String> selectedValues = new ArraySet<>();
    public Integer min;
    public Integer max;
}
