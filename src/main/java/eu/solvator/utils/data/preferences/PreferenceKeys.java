package eu.solvator.utils.data.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import eu.solvator.utils.data.getter.DataGetter;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;
import java.util.Map;

/**
 * Base of a preferences-backed data class. After initialize, every change of a value sends a local
 * broadcast with the action getBroadcastActionChanged and the changed key in "CHANGED_DATA_KEY".
 */
public class PreferenceKeys {

    private final Context context;
    private final SharedPreferences preferences;

    // kept here because SharedPreferences holds its listeners only weakly
    private final SharedPreferences.OnSharedPreferenceChangeListener changeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                            new Intent(getBroadcastActionChanged(PreferenceKeys.this.getClass()))
                                    .putExtra("CHANGED_DATA_KEY", key));
                }
            };

    /**
     * A null name opens the default shared preferences of the app (the ones preference screens
     * write), otherwise the named file with the mode.
     */
    protected PreferenceKeys(Context context, String name, int mode) {
        this.context = context.getApplicationContext();
        this.preferences = name == null ? PreferenceManager.getDefaultSharedPreferences(this.context)
                : this.context.getSharedPreferences(name, mode);
    }

    public void initialize() {
        preferences.registerOnSharedPreferenceChangeListener(changeListener);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    /**
     * The local broadcast action sent when a value of the getter's data changes.
     */
    public static String getBroadcastActionChanged(DataGetter<?> getter) {
        return getBroadcastActionChanged(getter.get().getClass());
    }

    private static String getBroadcastActionChanged(Class<?> dataClass) {
        return "eu.solvator.utils.data.preferences.CHANGED." + dataClass.getName();
    }

    /**
     * Reads a JSON text as the given type (a Map from a JSON object, else the plain JSON value);
     * null text or text that does not fit gives null. Numbers in a map are read as Double.
     */
    public <T> T castStringToObject(String json, Class<T> type) {
        if (json == null) return null;
        try {
            return type.cast(toObject(new JSONTokener(json).nextValue(), type));
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Object toObject(Object value, Class<?> type) throws Exception {
        if (value instanceof JSONObject && Map.class.isAssignableFrom(type)) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = (Map<String, Object>) type.newInstance();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toValue(object.get(key)));
            }
            return map;
        }
        return value;
    }

    private static Object toValue(Object value) {
        if (value instanceof Number) return ((Number) value).doubleValue();
        return value == JSONObject.NULL ? null : value;
    }
}
