/*
 * Stores one boolean per save name in a private SharedPreferences file; init must run before
 * isEnabled or setEnabled.
 */
package eu.solvator.utils.ui.container.adapter.dashboard;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the enabled state of saveable dashboard items, under their save names.
 */
public class DashboardData {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("DashboardData", Context.MODE_PRIVATE);
    }

    static boolean isEnabled(String saveName) {
        // Names never saved count as enabled.
        return preferences.getBoolean(saveName, true);
    }

    static void setEnabled(String saveName, boolean enabled) {
        // apply updates the in-memory value at once and writes to disk in the background.
        preferences.edit().putBoolean(saveName, enabled).apply();
    }
}
