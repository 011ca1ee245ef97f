/*
 * Keeps, for the shelf and the store, two filter lists: native filters from the internal config
 * and user filters from the app config. For each list it also keeps a second list of the entries
 * that are currently active, plus one search text shared by both origins. The single instance is
 * built lazily, so ConfigManager must be ready before the first getInstance call. setFilters
 * stores a list and then refills the matching active list in place through getSelectedFromFilters.
 * clear only resets selection flags and values, so the active lists change only at the next
 * setFilters.
 */
package com.talmelin.core.ui.desk;

import android.util.SparseArray;

import androidx.collection.ArraySet;

import com.talmelin.core.config.v4.app.ConfigFilter;
import com.talmelin.core.config.v4.app.ConfigFilters;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.LocalizationManager;

import java.util.HashMap;

public class DeskFilterManager {

    /**
     * index of native App filters
     */
    public static final int NATIVE_FILTERS = 0;

    /**
     * index of user filters
     */
    public static final int USER_FILTERS = 1;

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static DeskFilterManager instance;

    /**
     * Outer key is the Origin ordinal and inner key is NATIVE_FILTERS or USER_FILTERS; only SHELF
     * and STORE are registered, so any other origin gets null from the SparseArray and the chained
     * get throws NullPointerException.
     */
    private final SparseArray<HashMap<Integer ,ConfigFilters>> filtersByOrigin = new SparseArray<>();

    /**
     * filtres sélectionnés par origin puis type de filter
     */
    private final SparseArray<HashMap<Integer, ConfigFilters>> selectedFiltersByOrigin = new SparseArray<>();

    /**
     * Starts empty so hasSearchText is false until setSearchText stores a non-empty value; a null
     * stored here makes hasSearchText throw.
     */
    private String searchText = "";

    /**
     * The first item becomes the default choice, e.g. items [A off, B on] end as [A on, B off]; a
     * null or empty item list is left untouched.
     */
    private void resetRadioSelection(ConfigFilter filter){
        // On désélectionne tout
        if (filter.items != null && filter.items.size()>0) {
            for (ConfigFilter f:filter.items) {
                f.selected = false;
            }
            // On resélectionne le premier élément
            filter.items.get(0).selected = true;
        }
    }

    /**
     * Mutates the given filters in place, and types other than the four listed, such as unknown
     * strings, are skipped.
     */
    public void clear(ConfigFilters filters){
        for (int i=0; i<filters.size(); i++) {
            ConfigFilter filter = filters.get(i);
            switch (filter.type) {
                case "values":
                    clearSelectedValues(filter);
                    break;
                case "range":
                    clearRange(filter);
                    break;
                case "group_checks":
                    clearCheckSelection(filter);
                    break;
                case "group_radios":
                    resetRadioSelection(filter);
                    break;
            }
        }
    }

    private void clearSelectedValues(ConfigFilter filter){
        // A fresh set is assigned rather than emptying the old one, so any other holder of the
        // previous set keeps its values.
        filter.selectedValues = new ArraySet<>();
    }

    private void clearRange(ConfigFilter filter){
        // Null on both ends means the range has no bound, and getSelectedFromFilters never adds
        // range filters.
        filter.min = null;
        filter.max = null;
    }

    private void clearCheckSelection(ConfigFilter filter){
        if (filter.items != null && filter.items.size()>0) {
            for (ConfigFilter f:filter.items) {
                f.selected = false;
            }
        }
    }


    /**
     * Each origin receives the result of clone() rather than the config's own list objects.
     */
    private DeskFilterManager() {

        initOrigin(ContentManager.Origin.SHELF,
                ConfigManager.getInstance().getInternalConfig().shelf.filters.clone(),
                ConfigManager.getInstance().getConfigApp().screens.shelf.getFilters().clone());

        initOrigin(ContentManager.Origin.STORE,
                ConfigManager.getInstance().getInternalConfig().store.filters.clone(),
                ConfigManager.getInstance().getConfigApp().screens.store.getFilters().clone());

    }

    /**
     * Initialise les filtres d'une origine (bookshelf ou store)
     *
     * @param origin origine des filtres
     * @param filters native filters coming from the application internal config
     * @param userFilters  user filters from the app config
     */
    private void initOrigin(ContentManager.Origin origin, ConfigFilters filters, ConfigFilters userFilters) {
        // Both selected lists start empty, so getSelectedFilters returns empty lists until
        // setFilters runs, even if config items arrive preselected.
        filtersByOrigin.put(origin.ordinal(), new HashMap<>());
        selectedFiltersByOrigin.put(origin.ordinal(), new HashMap<>());

        // Set all filters as 'not selected'
        filtersByOrigin.get(origin.ordinal()).put(NATIVE_FILTERS, filters);
        selectedFiltersByOrigin.get(origin.ordinal()).put(NATIVE_FILTERS, new ConfigFilters());

        filtersByOrigin.get(origin.ordinal()).put(USER_FILTERS, userFilters);
        selectedFiltersByOrigin.get(origin.ordinal()).put(USER_FILTERS, new ConfigFilters());

    }

    public static DeskFilterManager getInstance() {
        if (instance == null) {
            instance = new DeskFilterManager();
        }
        return instance;
    }

    /**
     * Retourne la liste des filtres qui ne sont pas les filtres systemes
     *
     * @param origin origine de la requete
     * @return les filtres
     */
    @Deprecated
    public ConfigFilters getConfigFilters(ContentManager.Origin origin) {
        // Same result as getFilters(origin, USER_FILTERS).
        return filtersByOrigin.get(origin.ordinal()).get(USER_FILTERS);
    }

    /**
     * Retourne la liste des filtres
     *
     * @param origin       origine de la requete
     * @param filterOrigin origine des filtres (natif ou user)
     * @return les filtres
     */
    public ConfigFilters getFilters(ContentManager.Origin origin, int filterOrigin) {
        // A filterOrigin other than NATIVE_FILTERS or USER_FILTERS returns null.
        return filtersByOrigin.get(origin.ordinal()).get(filterOrigin);
    }

    public String getSearchText() {
        return searchText;
    }

    public ConfigFilters getSelectedFilters(ContentManager.Origin origin, int filterOrigin) {
        // Returns the same list object that setFilters refills, so a caller holding it sees later
        // updates.
        return selectedFiltersByOrigin.get(origin.ordinal()).get(filterOrigin);
    }

    /**
     * Joins with ", " only after the first entry, e.g. values {"2020"} plus one checked item X
     * give "2020, " followed by the localized name of X; range filters add nothing.
     */
    public String getSelectedStringFromFilters(ConfigFilters filters) {
        StringBuilder result = new StringBuilder();
        for (ConfigFilter f : filters) {
            switch (f.type) {
                case "values":
                    for (Object item : f.selectedValues) {
                        if (result.length() > 0) {
                            result.append(", ");
                        }
                        result.append(item.toString());
                    }
                    break;
                case "group_radios":
                case "group_checks":
                    for (ConfigFilter i : f.items) {
                        if (i.selected) {
                            if (result.length() > 0) {
                                result.append(", ");
                            }
                            result.append(LocalizationManager.getInstance().getString(i.name));
                        }
                    }
                    break;
            }
        }
        return result.toString();
    }

    /**
     * Empties result first, so the caller's list object is reused rather than replaced.
     */
    public void getSelectedFromFilters(ConfigFilters result, ConfigFilters filters) {
        result.clear();
        for (ConfigFilter f : filters) {
            switch (f.type) {
                case "values":
                    // A values filter is added whole, once, whenever it has at least one selected
                    // value.
                    if (f.selectedValues.size() > 0) {
                        result.add(f);
                    }
                    break;
                case "group_radios":
                    for (ConfigFilter i : f.items) {
                        if (i.selected) {
                            // A selected radio item with an empty filter string adds nothing, and
                            // the break only leaves this item loop, so later filters are still
                            // scanned.
                            if (!i.filter.isEmpty()) {
                                result.add(i);
                            } else {
                                break;
                            }
                        }
                    }
                    break;
                case "group_checks":
                    for (ConfigFilter i : f.items) {
                        if (i.selected) {
                            // With AND each checked item is added; with any other operator the
                            // group itself is added once at its first checked item, e.g. OR with B
                            // and C checked adds f a single time.
                            if (f.operator.equals("AND")) {
                                result.add(i);
                            } else {
                                result.add(f);
                                break;
                            }
                        }
                    }
                    break;
            }
        }
    }

    public boolean hasSearchText() {
        return !searchText.isEmpty();
    }

    /**
     * set the filter list that doesn't come from the system
     *
     * @param origin  origine de la requete
     * @param filters les filtres
     */
    @Deprecated
    public void setConfigFilters(ContentManager.Origin origin, ConfigFilters filters) {
        setFilters(origin, USER_FILTERS, filters);
    }

    /**
     * Set the requested filters
     *
     * @param origin       origine de la requete (SHELF ou STORE)
     * @param filterOrigin origine des filtres (natif ou user)
     * @param filters      les filtres
     */
    public void setFilters(ContentManager.Origin origin, int filterOrigin, ConfigFilters filters) {
        filtersByOrigin.get(origin.ordinal()).put(filterOrigin, filters);
        // The active list for this pair is filled in place, so references handed out earlier stay
        // valid.
        @SuppressWarnings("ConstantConditions")
        ConfigFilters selectedFilters = selectedFiltersByOrigin.get(origin.ordinal()).get(filterOrigin);
        getSelectedFromFilters(selectedFilters, filters);
    }

    public void setSearchText(String text) {
        searchText = text;
    }


}
