/*
 * Dashboard card for a favourite market item, shown as a loading card first and as a full card
 * once the item's details, price and picture are ready. loadItem returns the full card at once
 * when all three are present. Otherwise a network job fetches only the missing parts, and a
 * database job then saves the item. Every outcome reports back to the callback on the caller's
 * context thread. The MarketItem lives in the inner FavoriteCustomItem and is changed in place by
 * loading, so the card delivered on success is always that same instance.
 */
package eu.solvator.pubgtrading.app.dashboard.favorite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import eu.solvator.java.utils.log.Logger;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.utils.CurrencyFormat;
import eu.solvator.pubgtrading.app.utils.NetworkJobs;
import eu.solvator.pubgtrading.app.utils.wrapper.Market;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketGraph;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketItem;
import eu.solvator.utils.broadcast.BroadcastsConnector;
import eu.solvator.utils.callback.ResultCallback;
import eu.solvator.utils.data.database.DatabaseChangeNotifier;
import eu.solvator.utils.data.database.singleton.holder.BitmapDatabaseObjectSingletonImpl;
import eu.solvator.utils.thread.ThreadUtils;
import eu.solvator.utils.thread.job.database.DbJob;
import eu.solvator.utils.thread.job.database.DbWork;
import eu.solvator.utils.thread.job.network.NetworkJob;
import eu.solvator.utils.ui.container.adapter.dashboard.LoadableItemInfo;
import eu.solvator.utils.ui.container.items.custom.CardViewWrapper;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.items.custom.CustomItemWrapper;

import java.lang.ref.WeakReference;

public class FavoriteItemInfo extends LoadableItemInfo {

    /**
     * The loaded result handed to the callback is always this instance, with its item updated in
     * place rather than replaced.
     */
    private final FavoriteCustomItem customItem;

    public FavoriteItemInfo(MarketItem marketItem) {
        this.customItem = new FavoriteCustomItem(marketItem);
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public CharSequence getTitle(final Context context) {
        return customItem.marketItem.getName();
    }

    @Override
    protected CustomItem createLoadingItem(Context context) {
        // The loading card shows whatever name the item has before it is refreshed.
        return new LoadingCustomItem(getTitle(context));
    }

    @Override
    protected CustomItem createCustomItem(Context context) {
        return super.createCustomItem(context);
    }

    @Override
    protected void loadItem(final Context context, final ResultCallback<CustomItem> callback) {
        // Picture loading on the worker thread uses the application context. The caller's context
        // is held only weakly, so background work does not keep an activity alive, and it is used
        // only to choose the thread that runs the callback.
        final Context applicationContext = context.getApplicationContext();
        final WeakReference<Context> activityRef = new WeakReference<>(context);

        if (customItem.marketItem.isLoaded() && customItem.marketItem.hasPrice() && customItem.marketItem.hasPicture()) { // everything is loaded, deliver the item right away
            // Even this fast path posts the callback through the context thread, the same route
            // the slower paths use.
            ThreadUtils.runOnContextThread(activityRef.get(), new Runnable() {
                @Override
                public void run() {
                    callback.onCompleted(customItem, null);
                }
            });
            return;
        }

        NetworkJobs.fetch(new NetworkJob.Work() {
            @Override
            public void run() {
                // Stays null when the item already had a picture, which later means no picture is
                // stored.
                Bitmap bitmap = null;

                // Each step runs only if its part is missing, so a partly loaded item fetches only
                // what it lacks. The first exception skips the steps after it.
                try {
                    // load item basic information
                    if (!customItem.marketItem.isLoaded()) Market.refreshItem(customItem.marketItem);
                    // load item price
                    if (!customItem.marketItem.hasPrice()) customItem.marketItem.loadPrice();
                    // load item image
                    if (!customItem.marketItem.hasPicture())
                        bitmap = customItem.marketItem.loadPicture(applicationContext);
                } catch (final Exception exception) {
                    // On failure the callback gets a null item and the exception, and nothing is
                    // written to the database.
                    Logger.e("FavoriteItemInfo", "loadItem", exception);

                    ThreadUtils.runOnContextThread(activityRef.get(), new Runnable() {
                        @Override
                        public void run() {
                            callback.onCompleted(null, exception);
                        }
                    });
                    return;
                }

                // A final copy, so the anonymous database work can capture the bitmap.
                final Bitmap finalBitmap = bitmap;
                DbJob.forGetter(MarketItem.getter).execute(new DbWork<MarketItem, Long>() {
                    @Override
                    public void run(Dao<MarketItem, Long> dao) {
                        try {
                            // Only a newly fetched bitmap is stored; a picture that was already
                            // present is left untouched.
                            if (finalBitmap != null) {
                                // reload item when the picture changes
                                BroadcastsConnector.connect(DatabaseChangeNotifier.getActionFor(BitmapDatabaseObjectSingletonImpl.class), "DashboardAdapter.RELOAD_ITEM");
                                customItem.marketItem.setPicture(finalBitmap);
                            }

                            // reload item when the market item changes
                            BroadcastsConnector.connect(DatabaseChangeNotifier.getActionFor(MarketItem.class), "DashboardAdapter.RELOAD_ITEM");
                            // update market item in the database
                            dao.update(customItem.marketItem);
                        } catch (Exception exception) {
                            // Database errors are only logged. The finally block still completes
                            // with the item, so the card shows whatever was loaded over the
                            // network.
                            Logger.e("FavoriteItemInfo", "loadItem", exception);
                        } finally {
                            ThreadUtils.runOnContextThread(activityRef.get(), new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCompleted(customItem, null);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Full card for a loaded item. It binds the picture, coloured name, price and price change,
     * and opens the action dialog on click.
     */
    private class FavoriteCustomItem extends CustomItem {
        private final MarketItem marketItem;

        public FavoriteCustomItem(MarketItem marketItem) {
            this.marketItem = marketItem;
        }

        @Override
        protected void onBindViewHolder(final ViewHolder holder, int position) {
            // progress bar change to image view
            holder.itemView.findViewById(R.id.imageViewBitmap).setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.loadingProgressBar).setVisibility(View.GONE);

            // The picture may arrive after the holder is recycled or gone, so only a weak
            // reference is kept, and the picture is drawn only while the holder shows this item.
            final WeakReference<ViewHolder> holderRef = new WeakReference<>(holder);
            // The item is stored as a view tag, and the callback below compares that tag by
            // reference. A holder that has been rebound to another item therefore ignores a late
            // bitmap.
            holder.itemView.setTag(R.id.imageViewBitmap, marketItem);
            // load image asynchronously
            marketItem.getPictureOnBackground(holder.context, new ResultCallback<Bitmap>() {
                @Override
                public void onCompleted(Bitmap bitmap, Throwable e) {
                    ViewHolder holder = holderRef.get();
                    // Both checks must pass: the holder is still alive and its tag is still this
                    // exact item.
                    if (holder != null && holder.itemView.getTag(R.id.imageViewBitmap) == marketItem)
                        ((ImageView) holder.itemView.findViewById(R.id.imageViewBitmap)).setImageBitmap(bitmap);
                }
            });

            // set item name
            TextView textViewName = holder.itemView.findViewById(R.id.textViewName);
            textViewName.setText(marketItem.getName());
            // White is set first, so it remains when the color string is missing or cannot be
            // parsed, since the parse exception is swallowed.
            textViewName.setTextColor(Color.WHITE);
            try {
                textViewName.setTextColor(Color.parseColor(marketItem.getColor()));
            } catch (Exception ignore) {
            }

            // set current price
            ((TextView) holder.itemView.findViewById(R.id.textViewPrice)).setText(CurrencyFormat.formatPrice(marketItem.getPrice()));

            // quick set price change from graph
            MarketGraph marketGraph = marketItem.getMarketGraph();
            ((TextView) holder.itemView.findViewById(R.id.textViewChange)).setText(marketGraph == null ? "" : marketGraph.getItemPriceChange());

            // set listener for info dialog
            holder.getTopParentHolder().itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's context is cast to AppCompatActivity to reach its fragment
                    // manager, so these cards must be shown inside such an activity.
                    FavoriteItemSelectActionDialogFragment.show(((AppCompatActivity) holder.context).getSupportFragmentManager(), marketItem);
                }
            });
        }

        @Override
        public int getLayoutResId(Context context) {
            return R.layout.customitem_favorite;
        }

        @Override
        protected CustomItemWrapper[] getWrappers(Context context) {
            return CardViewWrapper.WRAPPER;
        }
    }

    /**
     * Placeholder card shown while loading. It uses the same layout as the full card but hides the
     * image and shows the progress bar.
     */
    private class LoadingCustomItem extends CustomItem {
        private final CharSequence loadingName;

        public LoadingCustomItem(CharSequence loadingName) {
            this.loadingName = loadingName;
        }

        @Override
        protected void onBindViewHolder(ViewHolder holder, int position) {
            // set current name and wait text
            holder.itemView.findViewById(R.id.imageViewBitmap).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.loadingProgressBar).setVisibility(View.VISIBLE);

            TextView textViewName = holder.itemView.findViewById(R.id.textViewName);
            textViewName.setText(loadingName);
            // The colour is reset because a holder recycled from a loaded card may still carry
            // that item's colour.
            textViewName.setTextColor(Color.WHITE);

            ((TextView) holder.itemView.findViewById(R.id.textViewPrice)).setText(R.string.wait_text_loading);
            ((TextView) holder.itemView.findViewById(R.id.textViewChange)).setText("");

            // disable info button
            holder.getTopParentHolder().itemView.setOnClickListener(null);
        }

        @Override
        public int getLayoutResId(Context context) {
            return R.layout.customitem_favorite;
        }

        @Override
        protected CustomItemWrapper[] getWrappers(Context context) {
            return CardViewWrapper.WRAPPER;
        }
    }
}
