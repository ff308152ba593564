package eu.solvator.utils.data.preferences;

import eu.solvator.utils.data.getter.DataGetter;

/**
 * Base of the getters that hand out a PreferenceKeys singleton; stores nothing itself.
 */
public abstract class PreferencesGetterAbs<T> implements DataGetter<T> {
}
