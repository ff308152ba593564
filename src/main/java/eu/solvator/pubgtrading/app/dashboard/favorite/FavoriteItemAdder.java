/*
 * Tracks whether one market item, identified by its URL, is stored as a favorite in the local
 * database, and flips that state on request. loadItem queries the database asynchronously and, in
 * its callback, fills the item and favorite fields together; toggleFavorite then deletes or saves
 * the item and updates the flag. loadItem must therefore finish before toggleFavorite is called.
 * Removing a favorite also cancels that item's posted price notification, if its alerts were
 * enabled.
 */
package eu.solvator.pubgtrading.app.dashboard.favorite;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketItem;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketNotifications;
import eu.solvator.utils.thread.job.database.DbJob;
import eu.solvator.utils.thread.job.database.Modification;
import eu.solvator.utils.ui.view.holder.loading.LoadingHolder;

import java.lang.ref.WeakReference;
import java.util.List;

public class FavoriteItemAdder {

    private final Context context;
    private final LoadingHolder loadingHolder;
    private final String name;
    private final String url;

    /**
     * Stays null until the load callback runs, so a non-null value is what isLoaded reports.
     */
    private MarketItem item;
    private boolean favorite = false;

    public FavoriteItemAdder(Context context, LoadingHolder loadingHolder, String name, String url) {
        this.context = context;
        this.loadingHolder = loadingHolder;
        this.name = name;
        this.url = url;
    }

    public void loadItem(boolean showLoadingDialog, final Runnable actionAfterLoad) {
        // The callback holds the adder only weakly, so a pending query does not keep it alive; if
        // it has been collected, the result is dropped and actionAfterLoad is not run.
        final WeakReference<FavoriteItemAdder> reference = new WeakReference<>(this);
        // The loading holder is passed only when showLoadingDialog is true.
        DbJob.forGetter(MarketItem.getter)
                .withHolder(showLoadingDialog ? loadingHolder : null)
                .queryForEq("url", url, new DbJob.Callback<List<MarketItem>>() {
                    @Override public void onResult(List<MarketItem> result) {
                        FavoriteItemAdder adder = reference.get();
                        if (adder == null) return;
                        try {
                            // Any stored row with a matching URL marks the item as a favorite, and
                            // the first row is used. With no match, a new unsaved item is built
                            // from the constructor's name and URL.
                            adder.favorite = !result.isEmpty();
                            adder.item = (!result.isEmpty()) ? result.get(0) : new MarketItem(name, url);
                        } finally {
                            // In a finally block, so the follow-up action still runs if the
                            // assignments above throw.
                            if (actionAfterLoad != null) actionAfterLoad.run();
                        }
                    }
                });
    }

    public boolean isLoaded() {
        return item != null;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void toggleFavorite() {
        if (!isLoaded()) throw new IllegalStateException("FavoriteItemAdder is not loaded");
        // The branch uses the state from before the flip below: a favorite is deleted, and a
        // non-favorite is created or updated.
        DbJob.forGetter(MarketItem.getter).execute((favorite) ? Modification.DELETE.of(item) : Modification.CREATE_OR_UPDATE.of(item));
        Toast.makeText(context, (favorite) ? R.string.toast_favorite_removed : R.string.toast_favorite_added, Toast.LENGTH_SHORT).show();
        favorite = !favorite; // just toggle

        // This runs after the flip, so it is reached only when the item was just removed.
        if (!favorite) {
            MarketNotifications notifications = item.getMarketNotifications();
            if (notifications != null && notifications.isEnabled()) {
                // The tag and item id must match those of the posted price notification, or the
                // cancel has no effect.
                NotificationManagerCompat.from(context).cancel("MARKET_NOTIFICATIONS", item.getId().intValue());
            }
        }
    }

}
