/*
 * Checks the settings screen: each list preference is chosen through its dialog, and each switch
 * is tapped. Tests then read the summaries and the values stored in SettingsData, and see the
 * effect on CurrencyFormat and on the refresh alarm scheduled in ShadowAlarmManager. The helpers
 * open the SettingsActivity and pick list entries. Main-looper work that the clicks post is run
 * with idle before any value is read.
 */
package eu.solvator.pubgtrading.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import com.mikepenz.aboutlibraries.ui.LibsActivity;

import eu.solvator.pubgtrading.app.AppTestBase;
import eu.solvator.pubgtrading.app.utils.CurrencyFormat;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketItem;

/** The settings screen. */
public class SettingsActivityTest extends AppTestBase {

    @Test
    public void eachPreferenceShowsItsSummaryAndIsStored() throws Exception {
        SettingsActivity.SettingsFragment settings = open();
        SettingsData data = SettingsData.getter.get();
        // The rates must be loaded before formatting. In the default dollar currency, "$10.00" is
        // shown as "$10.0".
        CurrencyFormat.loadRates();
        assertEquals("$10.0", CurrencyFormat.formatPrice("$10.00"));

        ListPreference currency = (ListPreference) settings.findPreference("CONTENT_LIST_CURRENCY");
        assertEquals("US dollar ($)", currency.getSummary());
        // Entry index 2 is the euro, but the stored value is "3": the list stores its entry value,
        // not the index.
        choose(settings, currency, 2);
        assertEquals("Euro (€)", currency.getSummary());
        assertEquals("3", data.getContentListCurrency());
        // Worked example: after the switch to euro, the same $10.00 is shown converted as "9.2 €".
        assertEquals("9.2 €", CurrencyFormat.formatPrice("$10.00"));

        ListPreference openDefault = (ListPreference) settings.findPreference("CONTENT_LIST_OPEN_DEFAULT");
        assertEquals("Trade offers", openDefault.getSummary().toString());
        choose(settings, openDefault, 1);
        // This list stores the entry text itself, "Market", and its summary follows the chosen
        // entry.
        assertEquals("Market", data.getContentListOpenDefault());
        assertEquals(openDefault.getEntries()[1], openDefault.getSummary());

        ListPreference interval = (ListPreference) settings.findPreference("ITEMS_REFRESH_INTERVAL");
        assertEquals("Every day", interval.getSummary());
        choose(settings, interval, 0);
        assertEquals("Every hour", interval.getSummary());
        // Entry index 0 stores 3,600,000 ms, which is one hour.
        assertEquals(3_600_000L, data.getItemsRefreshInterval());

        for (String key : new String[]{"REFRESH_ITEMS_ON_WIFI", "SWITCH_SHOW_PRICE_KEYS", "SWITCH_NOTIFY_NEW_COMMENTS", "SWITCH_NOTIFY_BUMP_OFFERS"})
            settings.findPreference(key).performClick(settings.getPreferenceScreen());
        // Runs the work the clicks posted, so the values read below are already stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(eu.solvator.utils.NetworkManager.NetworkType.WIFI, data.getRefreshNetworkType());
        assertTrue(data.isShowPriceKeys());
        assertFalse(data.isNotifyNewComments());
        assertFalse(data.isNotifyBumpOffers());
        // With price keys shown, the euro price gains a part in parentheses that begins with "(4
        // ".
        assertTrue(CurrencyFormat.formatPrice("$10.00").startsWith("9.2 € (4 "));
    }

    /** With a favourite stored the refresh service is scheduled; the interval and Wi-Fi-only switch reschedule it. */
    @Test
    public void refreshIntervalAndWifiOnlyRescheduleTheService() throws Exception {
        // Storing a favourite market item makes the refresh service schedule one repeating alarm
        // at the default interval of one day.
        MarketItem.getter.get().create(new MarketItem("AK-47 | Redline (Field-Tested)",
                "http://steamcommunity.com/market/listings/730/AK-47%20%7C%20Redline%20%28Field-Tested%29"));
        waitFor(() -> alarms().size() == 1);
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().get(0).getIntervalMs());

        SettingsActivity.SettingsFragment settings = open();
        // Entry index 1 is 21,600,000 ms, six hours. The alarm count stays 1, so the alarm is
        // replaced rather than added.
        choose(settings, (ListPreference) settings.findPreference("ITEMS_REFRESH_INTERVAL"), 1);
        assertEquals(1, alarms().size());
        assertEquals(21_600_000L, alarms().get(0).getIntervalMs());

        // the app runs on a mobile network: Wi-Fi only stops the service, switching it off starts it again
        Preference wifiOnly = settings.findPreference("REFRESH_ITEMS_ON_WIFI");
        wifiOnly.performClick(settings.getPreferenceScreen());
        assertTrue(alarms().isEmpty());
        // Switching Wi-Fi-only off again reschedules the alarm with the six-hour interval that was
        // kept.
        wifiOnly.performClick(settings.getPreferenceScreen());
        assertEquals(21_600_000L, alarms().get(0).getIntervalMs());
    }

    @Test
    public void aboutOpensTheLibrariesScreen() {
        SettingsActivity.SettingsFragment settings = open();
        settings.findPreference("about_activity").performClick(settings.getPreferenceScreen());
        Intent about = shadowOf(settings.getActivity()).getNextStartedActivity();
        assertEquals(LibsActivity.class.getName(), about.getComponent().getClassName());
        // Building LibsActivity from the started intent checks that it does not finish at once.
        assertFalse(Robolectric.buildActivity(LibsActivity.class, about).setup().get().isFinishing());
    }

    private static SettingsActivity.SettingsFragment open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings fragment sits in the platform fragment manager under the content view.
        return (SettingsActivity.SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the list preference and then the entry in its dialog. */
    private static void choose(SettingsActivity.SettingsFragment settings, ListPreference preference, int index) {
        preference.performClick(settings.getPreferenceScreen());
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the entry whose position and row id are both index.
        dialog.getListView().performItemClick(null, index, index);
        // the list closes its dialog from a runnable posted to the dialog's window, which Robolectric does not run
        dialog.dismiss();
        // Runs the work posted on the main looper, so the choice is stored before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // Lists the alarms currently scheduled through the application's AlarmManager.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }
}
