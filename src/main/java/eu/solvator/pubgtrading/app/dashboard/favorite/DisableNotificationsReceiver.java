/*
 * Turns off price notifications for one market item when the user taps the disable action on its
 * notification. It reads the item from the intent, disables its notifications and removes the
 * notification shown for it, then saves the item through a database job. goAsync keeps the
 * broadcast alive until the save finishes.
 */
package eu.solvator.pubgtrading.app.dashboard.favorite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import eu.solvator.pubgtrading.app.utils.wrapper.MarketItem;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketNotifications;
import eu.solvator.utils.thread.job.database.DbJob;
import eu.solvator.utils.thread.job.database.Modification;

public class DisableNotificationsReceiver extends BroadcastReceiver {

    /**
     * The item travels as a Serializable extra under the same key that onReceive reads back.
     */
    public static Intent newIntent(Context context, MarketItem marketItem) {
        return new Intent(context, DisableNotificationsReceiver.class).putExtra("EXTRA_MARKET_ITEM", marketItem);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MarketItem marketItem = (MarketItem) intent.getSerializableExtra("EXTRA_MARKET_ITEM");

        MarketNotifications marketNotifications = marketItem.getMarketNotifications();
        if (marketNotifications != null && marketNotifications.isEnabled()) {
            marketNotifications.setEnabled(false);

            // This tag and id pair matches the one used when the notification was posted, so only
            // this item's notification is removed.
            NotificationManagerCompat.from(context).cancel("MARKET_NOTIFICATIONS", marketItem.getId().intValue());
        }

        // goAsync lets onReceive return while the update runs on the database job; both callbacks
        // call finish, so the broadcast is released whether the save succeeds or fails.
        final PendingResult pendingResult = goAsync();

        // The update runs even when notifications were already off or absent.
        DbJob.forGetter(MarketItem.getter).execute(Modification.UPDATE.forItems(new MarketItem[]{marketItem}), new DbJob.Callback<Void>() {
            @Override
            public void onException(Throwable error) {
                pendingResult.finish();
            }

            @Override
            public void onResult(Void result) {
                pendingResult.finish();
            }
        });
    }
}
