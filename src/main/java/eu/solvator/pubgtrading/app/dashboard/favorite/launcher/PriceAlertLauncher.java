/*
 * Opens the price-notification setup screen for one market item, and reads that item back when the
 * screen starts. createIntent stores the item under a fixed extra key, launch starts the activity
 * with that intent, and readItemExtra copies the item from the same key into the activity's
 * marketItem field.
 */
package eu.solvator.pubgtrading.app.dashboard.favorite.launcher;

import android.content.Context;
import android.content.Intent;

import eu.solvator.pubgtrading.app.dashboard.favorite.SetupPriceNotificationsActivity;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketItem;
import eu.solvator.pubgtrading.processor.IntentExtraNotFoundException;

public class PriceAlertLauncher {

    public static Intent createIntent(Context context, MarketItem marketItem) {
        Intent intent = new Intent(context, SetupPriceNotificationsActivity.class);
        intent.putExtra("MANAGER_EXTRA_0", marketItem);
        return intent;
    }

    public static void launch(Context context, MarketItem marketItem) {
        context.startActivity(createIntent(context, marketItem));
    }

    public static void readItemExtra(SetupPriceNotificationsActivity activity) {
        Intent intent = activity.getIntent();
        // The key here must match the one createIntent writes. If the extra is absent, the method
        // throws instead of leaving marketItem null.
        if (!intent.hasExtra("MANAGER_EXTRA_0")) throw new IntentExtraNotFoundException("Required intent extra was not found");
        activity.marketItem = (MarketItem) intent.getExtras().get("MANAGER_EXTRA_0");
    }

}
