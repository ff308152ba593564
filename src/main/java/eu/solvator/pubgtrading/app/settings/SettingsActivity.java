package eu.solvator.pubgtrading.app.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.mikepenz.aboutlibraries.LibsBuilder;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.dashboard.favorite.FavoriteItemsRefreshService;
import eu.solvator.utils.NetworkManager;
import eu.solvator.utils.timing.TimingManager;
import eu.solvator.utils.ui.activity.ActivityOptions;
import eu.solvator.utils.ui.activity.base.BaseActivity;

/**
 * Settings screen that hosts SettingsFragment as the whole content view.
 */
public class SettingsActivity extends BaseActivity {

	/**
	 * Shared by every bound preference; it keeps each summary in step with the stored value and
	 * always accepts the change.
	 */
	private static Preference.OnPreferenceChangeListener summaryListener =
			new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			String stringValue = value.toString();

			if (preference instanceof ListPreference) {
				// For list preferences, look up the correct display value in
				// the preference's 'entries' list.
				ListPreference listPreference = (ListPreference) preference;
				// A value not in the list gives -1, which leaves the summary empty rather than
				// throwing.
				int index = listPreference.findIndexOfValue(stringValue);
				// Set the summary to reflect the new value.
				preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
			} else preference.setSummary(stringValue);
			return true;
		}
	};

	/**
	 * Attaches the summary listener and runs it once with the stored string, so the summary is
	 * right before any change. A missing key shows as an empty summary.
	 */
	private static void bindPreference(Preference preference) {
		preference.setOnPreferenceChangeListener(summaryListener);
		summaryListener.onPreferenceChange(preference, preference.getSharedPreferences()
				.getString(preference.getKey(), ""));
	}

	public static class SettingsFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings);

			bindPreference(findPreference("CONTENT_LIST_CURRENCY"));
			bindPreference(findPreference("CONTENT_LIST_OPEN_DEFAULT"));

			Preference updateItems = findPreference("ITEMS_REFRESH_INTERVAL");
			bindPreference(updateItems);
			// The listener set by bindPreference is kept, so the summary update still runs after
			// the timing reload.
			final Preference.OnPreferenceChangeListener originalListener =
					updateItems.getOnPreferenceChangeListener();
			updateItems.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// The change listener runs before the value is saved, so the new value is stored
					// first and the reload gives the service the new interval.
					preference.getSharedPreferences().edit().putString(preference.getKey(), newValue.toString()).apply();
					TimingManager.getInstance().reload(FavoriteItemsRefreshService.class);
					return originalListener.onPreferenceChange(preference, newValue);
				}
			});

			findPreference("REFRESH_ITEMS_ON_WIFI")
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
								@Override
								public boolean onPreferenceChange(Preference preference, Object newValue) {
									// The new value is not saved yet inside the change callback,
									// so the network type is taken from the new value.
									TimingManager.getInstance().setRequiredNetwork((Boolean) newValue ?
											NetworkManager.NetworkType.WIFI : NetworkManager.NetworkType.ANY);
									return true;
								}
							});

			findPreference("about_activity").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Opens the about screen with the list of used libraries
					new LibsBuilder()
							.withActivityTitle(getString(R.string.pref_header_about))
							.withAboutIconShown(true)
							.withAboutAppName(getString(R.string.app_name))
							.withAboutVersionShown(true)
							.withAboutDescription(getString(R.string.setup_terms_of_service))
							.withVersionShown(true)
							.withLicenseShown(true)
							.withFields(R.string.class.getFields())
							.start(getActivity());
					return true;
				}
			});
		}

	}

	public SettingsActivity() {
		super(new ActivityOptions());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getFragmentManager().beginTransaction().replace(android.R.id.content,
				new SettingsFragment()).commit();
	}

}
