/*
 * Builds a dashboard entry whose item arrives asynchronously. The item and loading fields are
 * shared between createCustomItem and the load callback. Only the first call that finds neither a
 * loaded item nor a pending load starts loadItem. Every call made before the item is stored gets a
 * new titled loading card.
 */
package eu.solvator.utils.ui.container.adapter.dashboard;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.utils.callback.ResultCallback;
import eu.solvator.utils.ui.container.items.custom.CardViewWrapper;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.items.custom.CustomItemWrapper;

/**
 * An entry whose item is loaded first: a loading item is shown until loadItem delivers, then the
 * dashboard is told that its items changed.
 */
public abstract class LoadableItemInfo extends ItemInfo {

    /**
     * Set only by a non-null result; once set, loadItem is never started again for this entry.
     */
    private CustomItem item;
    /**
     * Keeps repeated createCustomItem calls from starting a second load while one is still
     * pending.
     */
    private boolean loading;

    public abstract CharSequence getTitle(Context context);

    protected CustomItem createLoadingItem(Context context) {
        return new LoadingItem(getTitle(context));
    }

    protected abstract void loadItem(Context context, ResultCallback<CustomItem> callback);

    @Override
    protected CustomItem createCustomItem(Context context) {
        if (item == null && !loading) {
            loading = true;
            // The broadcast uses the application context, not the given one, which may be an
            // activity that has ended by the time the load completes.
            final Context applicationContext = context.getApplicationContext();
            loadItem(context, new ResultCallback<CustomItem>() {
                @Override
                public void onCompleted(CustomItem result, Throwable error) {
                    // After a failure the loading item stays; the next rebuild tries again.
                    loading = false;
                    // A null result counts as a failure whatever the error is: loading is already
                    // cleared, so the next createCustomItem call starts loadItem again.
                    if (result == null) return;
                    item = result;
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(new Intent(DashboardAdapter.ITEMS_CHANGED));
                }
            });
        }
        // If loadItem calls back synchronously, item is already set here and the loaded item is
        // returned on the first call.
        return item != null ? item : createLoadingItem(context);
    }

    /**
     * Shows only the entry's title in the loading layout, inside a card.
     */
    private static class LoadingItem extends CustomItem {
        private final CharSequence title;

        LoadingItem(CharSequence title) {
            this.title = title;
        }

        @Override
        protected void onBindViewHolder(ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.utils_loading_title)).setText(title);
        }

        @Override
        public int getLayoutResId(Context context) {
            return R.layout.utils_item_loading;
        }

        @Override
        protected CustomItemWrapper[] getWrappers(Context context) {
            return CardViewWrapper.WRAPPER;
        }
    }
}
