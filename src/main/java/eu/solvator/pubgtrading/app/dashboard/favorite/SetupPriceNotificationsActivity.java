/*
 * Lets the user edit the price alerts of one market item and saves them each time the screen
 * pauses. onCreate binds the four threshold fields and reads the item. onCreateOptionsMenu wires
 * the on/off switch in the action bar and fills the fields from the stored settings. onPause reads
 * the switch and fields back into a MarketNotifications object and saves the item. A value of zero
 * means a threshold is unset, both when it is shown and when it is stored.
 */
package eu.solvator.pubgtrading.app.dashboard.favorite;

import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.dashboard.favorite.launcher.PriceAlertLauncher;
import eu.solvator.pubgtrading.app.utils.CurrencyFormat;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketItem;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketNotifications;
import eu.solvator.utils.HtmlFormatter;
import eu.solvator.utils.thread.job.database.DbJob;
import eu.solvator.utils.ui.activity.ActivityGraph;
import eu.solvator.utils.ui.activity.ActivityOptions;
import eu.solvator.utils.ui.activity.modular.ModularActivity;

public class SetupPriceNotificationsActivity extends ModularActivity {

    @BindView(R.id.editTextPriceHigher) public EditText editTextPriceHigher;
    @BindView(R.id.editTextPriceLower) public EditText editTextPriceLower;
    @BindView(R.id.editTextChangeHigher) public EditText editTextChangeHigher;
    @BindView(R.id.editTextChangeLower) public EditText editTextChangeLower;

    /**
     * onCreateOptionsMenu and onPause both dereference this field, so it must be set before they
     * run.
     */
    public MarketItem marketItem;

    /**
     * Assigned only in onCreateOptionsMenu, because the switch is part of the menu's action view,
     * not the layout.
     */
    private Switch notificationsSwitch;

    public SetupPriceNotificationsActivity() {
        super(new ActivityGraph(), new ActivityOptions());
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_notification);
        ButterKnife.bind(this);

        // The activity is passed in, so the item can be read from the launch intent and set on
        // this activity.
        PriceAlertLauncher.readItemExtra(this);

        // The two price fields show the currency symbol in their hints, while the two change
        // fields below show a percent sign.
        editTextPriceHigher.setHint(HtmlFormatter.format(this, R.string.dashboard_price_notification_higher_than, CurrencyFormat.getCurrencySymbol()));
        editTextPriceLower.setHint(HtmlFormatter.format(this, R.string.dashboard_price_notification_lower_than, CurrencyFormat.getCurrencySymbol()));
        editTextChangeHigher.setHint(HtmlFormatter.format(this, R.string.dashboard_price_notification_higher_than, "%"));
        editTextChangeLower.setHint(HtmlFormatter.format(this, R.string.dashboard_price_notification_lower_than, "%"));
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_price_notification, menu);

        View notificationsSwitchContainer = menu.findItem(R.id.menuSwitch).getActionView();
        notificationsSwitch = notificationsSwitchContainer.findViewById(R.id.switchNotifications);
        // The listener is attached before setChecked below, so a change in the restored state also
        // enables or disables the four fields.
        notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editTextPriceHigher.setEnabled(isChecked);
                editTextPriceLower.setEnabled(isChecked);
                editTextChangeHigher.setEnabled(isChecked);
                editTextChangeLower.setEnabled(isChecked);
            }
        });

        MarketNotifications notifications = marketItem.getMarketNotifications();
        if (notifications != null) {
            notificationsSwitch.setChecked(notifications.isEnabled());
            // Zero is shown as an empty field. Price values are converted with toCurrency for
            // display, and onPause converts them back with fromCurrency.
            editTextPriceHigher.setText(String.valueOf((notifications.getPriceHigher() != 0) ? CurrencyFormat.toCurrency(notifications.getPriceHigher()) : ""));
            editTextPriceLower.setText(String.valueOf((notifications.getPriceLower() != 0) ? CurrencyFormat.toCurrency(notifications.getPriceLower()) : ""));
            // Change thresholds are shown as they are stored, with no currency conversion.
            editTextChangeHigher.setText(String.valueOf((notifications.getChangeHigher() != 0) ? notifications.getChangeHigher() : ""));
            editTextChangeLower.setText(String.valueOf((notifications.getChangeLower() != 0) ? notifications.getChangeLower() : ""));
        }

        return true;
    }

    @Override protected void onPause() {
        super.onPause();

        MarketNotifications notifications = marketItem.getMarketNotifications();
        // An item without settings gets a new object, which is attached to it and saved at the end
        // of this method.
        if (notifications == null) notifications = new MarketNotifications();

        boolean enabled = notificationsSwitch.isChecked();
        // Turning alerts off also removes any price notification already posted for this item,
        // using the same tag and id with which it was posted.
        if (notifications.isEnabled() && !enabled) {
            NotificationManagerCompat.from(this).cancel("MARKET_NOTIFICATIONS", marketItem.getId().intValue());
        }
        notifications.setEnabled(enabled);
        try {
            // An empty field stores 0, which means unset. Text that does not parse throws
            // NumberFormatException, which skips the setter and keeps the old value: if "5" was
            // stored and "abc" is typed, 5 remains.
            notifications.setPriceHigher(editTextPriceHigher.getText().toString().isEmpty() ? 0d : CurrencyFormat.fromCurrency(Double.parseDouble(editTextPriceHigher.getText().toString())));
        } catch (NumberFormatException ignored) {}
        try {
            notifications.setPriceLower(editTextPriceLower.getText().toString().isEmpty() ? 0d : CurrencyFormat.fromCurrency(Double.parseDouble(editTextPriceLower.getText().toString())));
        } catch (NumberFormatException ignored) {}
        try {
            // Change fields are stored as typed, e.g. "10" becomes 10.0.
            notifications.setChangeHigher(editTextChangeHigher.getText().toString().isEmpty() ? 0d : Double.parseDouble(editTextChangeHigher.getText().toString()));
        } catch (NumberFormatException ignored) {}
        try {
            notifications.setChangeLower(editTextChangeLower.getText().toString().isEmpty() ? 0d : Double.parseDouble(editTextChangeLower.getText().toString()));
        } catch (NumberFormatException ignored) {}
        marketItem.setMarketNotifications(notifications);
        // Runs on every pause, so each time the user leaves the screen the current settings are
        // written back.
        DbJob.forGetter(MarketItem.getter).save(marketItem);
    }

}
