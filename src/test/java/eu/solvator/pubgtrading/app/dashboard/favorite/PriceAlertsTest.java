/*
 * Checks price alerts on stored favourites: the screen where limits are set, how they are stored,
 * the repeating refresh alarm, and the refresh service that posts a notification when a limit is
 * crossed. Favourites are written straight to the database with optional limits, the alert screen
 * is opened with PriceAlertLauncher's intent and its on/off switch in the menu, and notifications
 * are read back by the tag MARKET_NOTIFICATIONS and the item id. Limits are stored in dollars, and
 * a limit of 0 counts as not set.
 */
package eu.solvator.pubgtrading.app.dashboard.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import eu.solvator.pubgtrading.app.AppTestBase;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.dashboard.favorite.launcher.PriceAlertLauncher;
import eu.solvator.pubgtrading.app.market.Screens;
import eu.solvator.pubgtrading.app.settings.SettingsData;
import eu.solvator.pubgtrading.app.utils.CurrencyFormat;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketItem;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketNotifications;

public class PriceAlertsTest extends AppTestBase {

    private static final String LISTINGS = "http://steamcommunity.com/market/listings/";
    private static final String AK = LISTINGS + "730/AK-47%20%7C%20Redline%20(Field-Tested)";

    private final Context app = RuntimeEnvironment.application;
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** A stored favourite, with alerts when limits (price higher, lower, change higher, lower) are given. */
    private static MarketItem favourite(String name, String url, boolean enabled, double... limits) throws Exception {
        // With no limits the item is stored without any alert settings; otherwise four values are
        // read, so passing fewer throws.
        MarketItem item = new MarketItem(name, url);
        if (limits.length > 0) {
            MarketNotifications alerts = new MarketNotifications();
            alerts.setEnabled(enabled);
            alerts.setPriceHigher(limits[0]);
            alerts.setPriceLower(limits[1]);
            alerts.setChangeHigher(limits[2]);
            alerts.setChangeLower(limits[3]);
            item.setMarketNotifications(alerts);
        }
        MarketItem.getter.get().create(item);
        return item;
    }

    private static MarketItem stored(MarketItem item) throws Exception {
        return MarketItem.getter.get().queryForId(item.getId());
    }

    private String shown(MarketItem item) {
        // Alerts are posted under this tag with the item's id as notification id; null means none
        // is showing.
        Notification n = shadowOf(notifications).getNotification("MARKET_NOTIFICATIONS", item.getId().intValue());
        return n == null ? null : shadowOf(n).getContentText().toString();
    }

    /**
     * Screens.menu is called so the options menu, with its switch, exists before a test reads it.
     */
    private ActivityController<SetupPriceNotificationsActivity> alerts(MarketItem item) {
        ActivityController<SetupPriceNotificationsActivity> controller = Robolectric.buildActivity(
                SetupPriceNotificationsActivity.class, PriceAlertLauncher.createIntent(app, item)).setup();
        Screens.menu(controller.get());
        return controller;
    }

    private static Switch toggle(SetupPriceNotificationsActivity activity) {
        // The on/off switch sits in the action view of the menuSwitch item.
        return (Switch) Screens.menu(activity).findItem(R.id.menuSwitch).getActionView().findViewById(R.id.switchNotifications);
    }

    @Test
    public void limitsAreEnteredInTheDisplayCurrencyAndStoredOnLeaving() throws Exception {
        // Loaded rates and currency setting "2" make the screen work in pounds; the wait holds
        // until the symbol has changed.
        CurrencyFormat.loadRates();
        SettingsData.getter.get().edit().putString("CONTENT_LIST_CURRENCY", "2").commit();
        waitFor(() -> CurrencyFormat.getCurrencySymbol().equals("£"));
        MarketItem item = favourite("AK-47 | Redline (Field-Tested)", AK, false);

        ActivityController<SetupPriceNotificationsActivity> controller = alerts(item);
        SetupPriceNotificationsActivity activity = controller.get();
        assertEquals("Notify when higher than (£)", activity.editTextPriceHigher.getHint().toString());
        assertEquals("Notify when lower than (%)", activity.editTextChangeLower.getHint().toString());
        Switch on = toggle(activity);
        // While alerts are off the limit fields are disabled; turning the switch on enables them.
        assertFalse(activity.editTextPriceHigher.isEnabled());
        on.setChecked(true);
        assertTrue(activity.editTextPriceHigher.isEnabled());
        activity.editTextPriceHigher.setText("7.9");
        activity.editTextPriceLower.setText("3.95");
        activity.editTextChangeHigher.setText("12.5");
        activity.editTextChangeLower.setText("x");
        // Limits are saved only when the screen is left, so the activity is taken through pause,
        // stop and destroy.
        controller.pause().stop().destroy();

        waitFor(() -> stored(item).getMarketNotifications() != null);
        MarketNotifications saved = stored(item).getMarketNotifications();
        assertTrue(saved.isEnabled());
        // Price limits are stored in dollars: 7.9 and 3.95 pounds become 10.0 and 5.0, a rate of
        // 0.79 pounds per dollar. Percentages are not converted, so 12.5 stays, and the unparsable
        // "x" is stored as 0.
        assertEquals(10.0, saved.getPriceHigher(), 0);
        assertEquals(5.0, saved.getPriceLower(), 0);
        assertEquals(12.5, saved.getChangeHigher(), 0);
        assertEquals(0, saved.getChangeLower(), 0);

        // Reopening converts back, 10.0 dollars showing as 7.9 pounds, and the 0 change limit
        // shows as an empty field.
        activity = alerts(stored(item)).get();
        assertTrue(toggle(activity).isChecked());
        assertEquals("7.9", activity.editTextPriceHigher.getText().toString());
        assertEquals("3.95", activity.editTextPriceLower.getText().toString());
        assertEquals("12.5", activity.editTextChangeHigher.getText().toString());
        assertEquals("", activity.editTextChangeLower.getText().toString());
    }

    @Test
    public void switchingAlertsOffCancelsTheShownNotification() throws Exception {
        MarketItem item = favourite("AK-47 | Redline (Field-Tested)", AK, true, 0, 10, 0, 0);
        // Two notifications: one for this item and one under the next id, which must survive.
        notifications.notify("MARKET_NOTIFICATIONS", item.getId().intValue(), new Notification());
        notifications.notify("MARKET_NOTIFICATIONS", item.getId().intValue() + 1, new Notification());
        ActivityController<SetupPriceNotificationsActivity> controller = alerts(item);
        toggle(controller.get()).setChecked(false);
        // Pausing with the switch off cancels only this item's notification and stores the alerts
        // as disabled, keeping the limits, here the price floor of 10.
        controller.pause();
        assertEquals(1, shadowOf(notifications).size());
        waitFor(() -> !stored(item).getMarketNotifications().isEnabled());
        assertEquals(10.0, stored(item).getMarketNotifications().getPriceLower(), 0);
    }

    @Test
    public void refreshIsScheduledWhileFavouritesExist() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // No favourite means no alarm; storing one schedules the refresh at the interval from the
        // settings, and deleting it cancels the alarm.
        assertEquals(0, alarms.getScheduledAlarms().size());
        MarketItem item = favourite("AK-47 | Redline (Field-Tested)", AK, false);
        waitFor(() -> alarms.getScheduledAlarms().size() == 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(SettingsData.getter.get().getItemsRefreshInterval(), alarm.interval);
        assertEquals(FavoriteItemsRefreshService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        MarketItem.getter.get().delete(item);
        waitFor(() -> alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void refreshNotifiesCrossedLimitsAndDisableTurnsTheAlertOff() throws Exception {
        // AK-47: $8.40, monthly change 4.9 %; School Shirt $0.45; Breakout Case 9.2 %; Combat Pants $0.12
        MarketItem both = favourite("AK-47 | Redline (Field-Tested)", AK, true, 0, 10, 3, 0);
        // stored from an inventory item: its url is not encoded
        MarketItem price = favourite("School Shirt (White)", LISTINGS + "578080/School Shirt (White)", true, 0.40, 0, 0, 0);
        MarketItem change = favourite("Operation Breakout Weapon Case", LISTINGS + "730/Operation%20Breakout%20Weapon%20Case", true, 0, 0, 1, 0);
        // At $0.12 Combat Pants is neither above 1 nor below 0.1 and no change limit is crossed,
        // so it gets no notification; Hotpants has alerts off and Desperado none at all.
        favourite("Combat Pants (Camo)", LISTINGS + "578080/Combat%20Pants%20(Camo)", true, 1, 0.1, 50, -50);
        favourite("Hotpants (Black)", LISTINGS + "578080/Hotpants%20(Black)", false, 0.5, 0, 0, 0);
        favourite("Desperado Crate", LISTINGS + "578080/Desperado%20Crate", false);

        ServiceController<FavoriteItemsRefreshService> service = Robolectric.buildService(FavoriteItemsRefreshService.class).create();
        // One start runs a single refresh pass, and the service stops itself when done, which the
        // wait watches; afterwards each stored favourite has a price and is loaded, with alerts or
        // without.
        service.startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        for (MarketItem item : MarketItem.getter.get().queryForAll())
            assertTrue(item.hasPrice() && item.isLoaded());

        // Three notifications: AK crosses the price floor of 10 and the 3 % change ceiling, so its
        // text names both; the shirt crosses only the 0.40 price ceiling, the case only the 1 %
        // change ceiling.
        assertEquals(3, shadowOf(notifications).size());
        assertEquals("Price: $8.4, monthly change: 4.9%", shown(both));
        assertEquals("Price: $0.45", shown(price));
        assertEquals("Monthly change: 9.2%", shown(change));

        Notification n = shadowOf(notifications).getNotification("MARKET_NOTIFICATIONS", both.getId().intValue());
        assertEquals("AK-47 | Redline (Field-Tested)", shadowOf(n).getContentTitle());
        // Each notification carries a Disable alerts action, and its tap opens the listing by url.
        assertEquals("Disable alerts", n.actions[0].title.toString());
        assertEquals(AK, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("EXTRA_LISTING_URL"));
        // Firing the action's pending intent turns this item's alerts off and removes its
        // notification, while its limits stay stored.
        n.actions[0].actionIntent.send();
        waitFor(() -> !stored(both).getMarketNotifications().isEnabled());
        assertEquals(2, shadowOf(notifications).size());
        assertEquals(10, stored(both).getMarketNotifications().getPriceLower(), 0);
    }
}
