/*
 * Holds the app's user settings, read from shared preferences through one instance that init
 * creates; the static getter hands out that instance to callers. Each settings method reads one
 * key with its own default. The currency map is kept as a single string and is parsed back into a
 * map on each read.
 */
package eu.solvator.pubgtrading.app.settings;

import android.app.AlarmManager;
import android.content.Context;

import eu.solvator.utils.NetworkManager;
import eu.solvator.utils.data.getter.DataGetter;
import eu.solvator.utils.data.preferences.PreferenceKeys;
import eu.solvator.utils.data.preferences.PreferencesGetterAbs;

import java.util.HashMap;

public class SettingsData extends PreferenceKeys {

	/**
	 * Returns whatever init stored, so it yields null until init has run.
	 */
	public final static DataGetter<SettingsData> getter = new Getter();
	private static SettingsData instance = null;

	private SettingsData(Context context) {
		super(context, null, -1);
	}

	public static void init(Context context) {
		// A second call throws, so init must run exactly once before the getter is used.
		if (instance != null) throw new IllegalStateException("AppData is still initialized");
		instance = new SettingsData(context);
		instance.initialize();
	}

	//SETTINGS REQUEST METHODS
	public long getItemsRefreshInterval() {
		// Stored as a string and parsed here. The default is one day in milliseconds. A stored
		// value that is not a number makes parseLong throw NumberFormatException.
		return Long.parseLong(getPreferences().getString("ITEMS_REFRESH_INTERVAL",
				String.valueOf(AlarmManager.INTERVAL_DAY)));
	}

	public NetworkManager.NetworkType getRefreshNetworkType() {
		// A true switch maps to WIFI; false or an absent key maps to ANY. The settings screen uses
		// the same mapping when the switch changes.
		return getPreferences().getBoolean("REFRESH_ITEMS_ON_WIFI", false) ?
				NetworkManager.NetworkType.WIFI : NetworkManager.NetworkType.ANY;
	}

	public boolean isNotifyNewComments() {
		return getPreferences().getBoolean("SWITCH_NOTIFY_NEW_COMMENTS", true);
	}

	public boolean isNotifyBumpOffers() {
		return getPreferences().getBoolean("SWITCH_NOTIFY_BUMP_OFFERS", true);
	}

	public boolean isShowPriceKeys() {
		return getPreferences().getBoolean("SWITCH_SHOW_PRICE_KEYS", false);
	}

	public String getContentListCurrency() {
		// The default "1" is also the only key of the fallback map in getHashMap.
		return getPreferences().getString("CONTENT_LIST_CURRENCY", "1");
	}

	public String getContentListOpenDefault() {
		return getPreferences().getString("CONTENT_LIST_OPEN_DEFAULT", "Trade offers");
	}
	//SETTINGS REQUEST METHODS

	public HashMap<String, Double> getHashMap() {
		// A missing key passes null to castStringToObject. A null result falls back to the map
		// {"1" = 1.0}, so callers always get a map with at least that entry.
		HashMap<String, Double> map = castStringToObject(
				getPreferences().getString("HASHMAP", null), HashMap.class);
		if (map == null) {
			map = new HashMap<>();
			map.put("1", 1d);
		}
		return map;
	}

	public HashMap<String, Double> storeHashMap(String hashmap) {
		HashMap<String, Double> map = castStringToObject(hashmap, HashMap.class);
		// The raw string is stored as given, whatever the parse returned.
		edit().putString("HASHMAP", hashmap).apply();
		return map;
	}

	/**
	 * Lets the preference framework reach the single instance through the generic get().
	 */
	private static final class Getter extends PreferencesGetterAbs {
		@Override
		public Object get() {
			return getInstance();
		}

		public SettingsData getInstance() {
			return instance;
		}
	}

}
