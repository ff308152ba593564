/*
 * Process-wide store of app state kept in a private preferences file named "AppData": last-used
 * market and inventory ids, the session id, whether the contact and review dialogs were shown, and
 * cached user info. init must run once before any access; it creates the single instance and calls
 * initialize, and a second call throws. Callers reach the instance through GETTER, which returns
 * null until init has run. Each setter writes exactly one key through edit() followed by apply().
 */
package eu.solvator.pubgtrading.app;

import android.content.Context;

import eu.solvator.utils.data.getter.DataGetter;
import eu.solvator.utils.data.preferences.PreferenceKeys;
import eu.solvator.utils.data.preferences.PreferencesGetterAbs;

public class AppData extends PreferenceKeys {

    public static final DataGetter<AppData> GETTER = new Getter();

    private static AppData instance = null;

    private AppData(Context context) {
        super(context, "AppData", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        if (instance != null)
            throw new IllegalStateException("AppData is still initialized");
        instance = new AppData(context);
        instance.initialize();
    }

    public String getLastMarketAppId() {
        // Both app id getters fall back to the same fixed id when nothing has been stored.
        return getPreferences().getString("LAST_MARKET_APP_ID", "578080");
    }

    public void setLastMarketAppId(String lastMarketAppId) {
        edit().putString("LAST_MARKET_APP_ID", lastMarketAppId).apply();
    }

    public String getLastInventoryId() {
        return getPreferences().getString("LAST_INVENTORY_ID", "");
    }

    public void setLastInventoryId(String lastInventoryId) {
        edit().putString("LAST_INVENTORY_ID", lastInventoryId).apply();
    }

    public String getLastInventoryAppId() {
        return getPreferences().getString("LAST_INVENTORY_APP_ID", "578080");
    }

    public void setLastInventoryAppId(String lastInventoryAppId) {
        edit().putString("LAST_INVENTORY_APP_ID", lastInventoryAppId).apply();
    }

    public String getLastSessionId() {
        // Defaults to an empty string; MainActivity treats an empty session id as not signed in
        // and sends the user to setup.
        return getPreferences().getString("LAST_SESSION_ID", "");
    }

    public void setLastSessionId(String lastSessionId) {
        edit().putString("LAST_SESSION_ID", lastSessionId).apply();
    }

    public boolean isReviewDialogShown() {
        return getPreferences().getBoolean("PREF_DIALOG_REVIEW_SHOWN", false);
    }

    public void setReviewDialogShown(boolean reviewDialogShown) {
        edit().putBoolean("PREF_DIALOG_REVIEW_SHOWN", reviewDialogShown).apply();
    }

    public boolean isContactDialogShown() {
        return getPreferences().getBoolean("PREF_DIALOG_CONTACT_SHOWN", false);
    }

    public void setContactDialogShown(boolean contactDialogShown) {
        edit().putBoolean("PREF_DIALOG_CONTACT_SHOWN", contactDialogShown).apply();
    }

    public String getUserName() {
        return getPreferences().getString("PREF_USER_INFO_USERNAME", "Unknown name");
    }

    public void setUserName(String userName) {
        edit().putString("PREF_USER_INFO_USERNAME", userName).apply();
    }

    public String getUserIconUrl() {
        // Returns null when no icon URL was stored, unlike the user name, which falls back to a
        // placeholder text.
        return getPreferences().getString("PREF_USER_INFO_ICON_URL", null);
    }

    public void setUserIconUrl(String userIconUrl) {
        edit().putString("PREF_USER_INFO_ICON_URL", userIconUrl).apply();
    }

    public long getUserId() {
        return getPreferences().getLong("PREF_USER_INFO_ID", 0L);
    }

    public void setUserId(long userId) {
        edit().putLong("PREF_USER_INFO_ID", userId).apply();
    }

    /**
     * Adapter exposing the singleton through the DataGetter interface; get returns whatever init
     * stored, or null before init.
     */
    private static final class Getter extends PreferencesGetterAbs {
        @Override
        public Object get() {
            return getInstance();
        }

        public AppData getInstance() {
            return instance;
        }
    }

}
