/*
 * Declares preference storage, grouped under the "UserPreferences" category by the DBInterface
 * annotation. Nearly every method is keyed by user id and comes in a save/load or set/get pair.
 * Implementations choose where and how the values are kept.
 */
package com.talmelin.core.database.core;

import com.talmelin.core.apis.v2.user.AcceptedCondition;
import com.talmelin.core.config.v4.app.ConfigApp;

import java.util.HashSet;
import java.util.Set;

@DBInterface(
	category = "UserPreferences"
)
public interface IDatabaseUserPreferences {
	void saveCurrentLanguage(String idUser, String language);
	String loadCurrentLanguage(String idUser);

	/**
	 * Only this pair takes no user id, so the last-users set is shared across all users.
	 */
	void setLastUsers(HashSet<String> lastUsers);
	HashSet<String> getLastUsers();

	String getDictionaryLanguage(String idUser);
	void setDictionaryLanguage(String idUser, String dictionary);

	void saveSelectedDeskItem(String idUser, String deskItem);
	String loadSelectedDeskItem(String idUser);

	/**
	 * Stores an arbitrary flag that hasNewBookInShelf reads back for the same user.
	 */
	void newBookInShelf(String idUser, boolean value);
	boolean hasNewBookInShelf(String idUser);

	long getLastViewShelf(String idUser);
	void setLastViewShelf(String idUser, long lastViewShelf);

	long getLastViewAssignments(String idUser);
	void setLastViewAssignments(String idUser, long lastViewAssignments);

	void saveLastSearch(String idUser, String search);
	String getLastSearch(String idUser);

	void saveLastDeskSearch(String idUser, String search);
	String getLastDeskSearch(String idUser);

	/**
	 * This method and the two similar save methods below take no boolean, so through this
	 * interface they can only record the choice, never clear it.
	 */
	void saveDontShowCommunication(String idUser);
	boolean loadDontShowCommunication(String idUser);

	void saveDontNotifyNoWifiBeforeDownload(String idUser);
	boolean dontNotifyNoWifiBeforeDownload(String idUser);

	void saveDontNotifyBeforeDownloadRemoving(String idUser);
	boolean dontNotifyBeforeDownloadRemoving(String idUser);

	void saveOnBoardHelperAlreadyDisplayed(String idUser, boolean onBoardHelperAlreadyDisplayed);
	boolean loadOnBoardHelperAlreadyDisplayed(String idUser);

	String getAnnotationsSorter(String idUser);
	void setAnnotationsSorter(String idUser, String sorter);

	String getAnnotationsFilters(String idUser);
	void setAnnotationsFilters(String idUser, String filters);

	/**
	 * The config is saved as a JSON string but loaded as a ConfigApp object, so loading has to
	 * parse what was saved.
	 */
	void saveLastDynamicConfig(String idUser, String configAsJSONString);
	ConfigApp loadLastDynamicConfig(String idUser);

	void saveAcceptedConditions(String idUser, AcceptedCondition acceptedCondition);
	AcceptedCondition loadAcceptedConditions(String idUser);

	/**
	 * The load method returns a Set, while save takes the user's whole set of expired licenses in
	 * one call.
	 */
	Set<String> loadLastExpiredLicenses(String idUser);
	void saveExpiredLicenses(String idUser, Set<String> expiredLicenses);

}
