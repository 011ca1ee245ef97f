/*
 * Tests the desk filter manager on the shipped internal config's shelf filters (values, range,
 * check group, radio group, in that order) and on the app config's per-origin user filters. Tests
 * set selections on the filter objects, write them back with setFilters, then read the selected
 * list and the comma-joined label. clear resets values, range bounds and radio groups.
 */
package com.talmelin.core.ui.desk;

import static com.talmelin.core.managers.ContentManager.Origin.SHELF;
import static com.talmelin.core.managers.ContentManager.Origin.STORE;
import static com.talmelin.core.ui.desk.DeskFilterManager.NATIVE_FILTERS;
import static com.talmelin.core.ui.desk.DeskFilterManager.USER_FILTERS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talmelin.core.config.v4.app.ConfigFilter;
import com.talmelin.core.config.v4.app.ConfigFilters;
import com.talmelin.core.managers.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeskFilterManagerTest {
    private final DeskFilterManager manager = DeskFilterManager.getInstance();

    @Test
    public void selectsShelfFiltersBuildsTheLabelAndClears() {
        // the shipped internal config: values, range, group_checks, group_radios
        ConfigFilters filters = manager.getFilters(SHELF, NATIVE_FILTERS);
        // Picks "Tolkien", a range minimum of 1950, the first check item, and moves the radio
        // selection from item 0 to item 1.
        filters.get(0).selectedValues.add("Tolkien");
        filters.get(1).min = 1950;
        filters.get(2).items.get(0).selected = true;
        ConfigFilter status = filters.get(3);
        status.items.get(0).selected = false;
        status.items.get(1).selected = true;
        manager.setFilters(SHELF, NATIVE_FILTERS, filters);

        ConfigFilters selected = manager.getSelectedFilters(SHELF, NATIVE_FILTERS);
        // The values filter, the check group as a whole and the chosen radio item are selected;
        // the range filter, with only min set, is in neither the list nor the label.
        assertEquals(Arrays.asList(filters.get(0), filters.get(2), status.items.get(1)), selected);
        assertEquals("Tolkien, EPUB, Reading", manager.getSelectedStringFromFilters(filters));

        manager.clear(filters);
        manager.setFilters(SHELF, NATIVE_FILTERS, filters);
        // The list returned earlier is itself emptied, so the manager holds and updates it rather
        // than building a new one per call.
        assertTrue(selected.isEmpty());
        assertNull(filters.get(1).min);
        // With nothing selected the label is "All".
        assertEquals("All", manager.getSelectedStringFromFilters(filters));
    }

    @Test
    public void radioGroupsResetToTheFirstItemWhoseEmptyFilterEndsTheGroup() {
        ConfigFilters filters = ConfigManager.getInstance().getInternalConfig().shelf.filters.clone();
        ConfigFilter status = filters.get(3);
        status.items.get(0).selected = false;
        status.items.get(2).selected = true;

        // Clearing moves a radio group's selection back to item 0.
        manager.clear(filters);
        assertTrue(status.items.get(0).selected);
        assertFalse(status.items.get(2).selected);

        // "All" (filter "") comes first: "Reading", selected too, is not reached
        status.items.get(1).selected = true;
        ConfigFilters result = new ConfigFilters();
        // Fills the given result list; it stays empty because the group ends at its first selected
        // item, whose filter is empty.
        manager.getSelectedFromFilters(result, filters);
        assertTrue(result.isEmpty());
    }

    @Test
    public void aCheckGroupIsSelectedOnceOrItemByItemWhenItsOperatorIsAnd() {
        ConfigFilters filters = ConfigManager.getInstance().getInternalConfig().shelf.filters.clone();
        ConfigFilter format = filters.get(2);
        format.items.get(0).selected = true;
        format.items.get(1).selected = true;

        ConfigFilters result = new ConfigFilters();
        // Under the group's default operator two checked items add the group once; the label still
        // lists each item name.
        manager.getSelectedFromFilters(result, filters);
        assertEquals(Collections.singletonList(format), result);
        assertEquals("EPUB, PDF, All", manager.getSelectedStringFromFilters(filters));

        format.operator = "AND";
        // Reusing the same result list shows the call replaces its contents: with "AND" it equals
        // the group's item list, not the earlier group plus items.
        manager.getSelectedFromFilters(result, filters);
        assertEquals(format.items, result);
    }

    @Test
    public void eachOriginSelectsInItsOwnUserFilters() {
        // Each origin has its own user filter list from the app config.
        ConfigFilters shelf = manager.getFilters(SHELF, USER_FILTERS);
        ConfigFilters store = manager.getFilters(STORE, USER_FILTERS);
        // the app config's store screen has one filter, its shelf screen two
        assertEquals(1, store.size());

        shelf.get(0).items.get(0).selected = true;
        shelf.get(1).selectedValues.add("exam");
        manager.setFilters(SHELF, USER_FILTERS, shelf);

        assertEquals(Arrays.asList(shelf.get(0), shelf.get(1)), manager.getSelectedFilters(SHELF, USER_FILTERS));
        assertEquals("Mathematics, exam", manager.getSelectedStringFromFilters(shelf));
        // Selecting on the shelf leaves the store's filter and its selected list untouched.
        assertTrue(store.get(0).selectedValues.isEmpty());
        assertTrue(manager.getSelectedFilters(STORE, USER_FILTERS).isEmpty());
    }
}
