/*
 * Merges the items of several providers into one dashboard list. Each provider's latest items are
 * kept in a map; reload stores a provider's immediate items, rebuilds the list, and for an async
 * provider starts a background load whose result replaces them if no newer load has begun. refresh
 * filters enabled items, sorts them and replaces the whole list, recording the ItemInfo behind
 * each row so view types and swipes can look it up by position. The receiver registered in the
 * constructor stays registered until release is called.
 */
package eu.solvator.utils.ui.container.adapter.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import eu.solvator.java.utils.log.Logger;
import eu.solvator.utils.callback.Callback;
import eu.solvator.utils.ui.container.adapter.CustomItemAdapter;
import eu.solvator.utils.ui.container.items.custom.CustomItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the enabled items of all providers, highest priority first. A local RELOAD_ITEM broadcast
 * reloads the provider of the class in CLASS_OF_ITEM_TO_RELOAD (all providers without it);
 * ITEMS_CHANGED only rebuilds the list from the items already loaded.
 */
class DashboardAdapter extends CustomItemAdapter<CustomItem> {

    static final String RELOAD_ITEM = "DashboardAdapter.RELOAD_ITEM";
    static final String CLASS_OF_ITEM_TO_RELOAD = "DashboardAdapter.CLASS_OF_ITEM_TO_RELOAD";
    static final String ITEMS_CHANGED = "DashboardAdapter.ITEMS_CHANGED";

    private final ItemsGetter[] providers;
    /**
     * A null value is skipped by refresh, so that provider then shows no items.
     */
    private final Map<ItemsGetter, Collection<? extends ItemInfo>> providerItems = new HashMap<>();
    /** The latest load of each provider; results of older loads are dropped. */
    private final Map<ItemsGetter, Object> providerLoads = new HashMap<>();
    private List<ItemInfo> shownItems = new ArrayList<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (RELOAD_ITEM.equals(intent.getAction())) {
                // Without the extra every provider reloads; isInstance also matches subclasses of
                // the given class.
                Serializable itemClass = intent.getSerializableExtra(CLASS_OF_ITEM_TO_RELOAD);
                for (ItemsGetter provider : providers) {
                    if (itemClass == null || ((Class<?>) itemClass).isInstance(provider)) reload(provider);
                }
            } else refresh();
        }
    };

    DashboardAdapter(Context context, ItemsGetter[] providers) {
        super(context);
        this.providers = providers;

        IntentFilter filter = new IntentFilter(RELOAD_ITEM);
        filter.addAction(ITEMS_CHANGED);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

        for (ItemsGetter provider : providers) reload(provider);
    }

    void release() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    private void reload(final ItemsGetter provider) {
        // For an AsyncItemsGetter that does not override getItems this is an empty list, so its
        // items disappear until the load finishes.
        providerItems.put(provider, provider.getItems(getContext()));
        refresh();

        if (provider instanceof AsyncItemsGetter) {
            // A fresh token per load; the callback compares it by identity, so if reload runs
            // twice, only the second load's result is applied.
            final Object load = new Object();
            providerLoads.put(provider, load);
            ((AsyncItemsGetter) provider).loadItems(getContext(), new Callback<Collection<? extends ItemInfo>>() {
                @Override
                public void onResult(Collection<? extends ItemInfo> items, Throwable error) {
                    // The error is only logged; the items passed with it are still applied if this
                    // load is the latest.
                    if (error != null) Logger.e("DashboardAdapter", "loadItems", error);
                    if (providerLoads.get(provider) != load) return;
                    providerItems.put(provider, items);
                    refresh();
                }
            });
        }
    }

    private void refresh() {
        List<ItemInfo> items = new ArrayList<>();
        for (ItemsGetter provider : providers) {
            Collection<? extends ItemInfo> loaded = providerItems.get(provider);
            if (loaded == null) continue;
            for (ItemInfo item : loaded) {
                if (item.isEnabled()) items.add(item);
            }
        }
        // The sort is stable, so items of equal priority keep the order of their providers.
        Collections.sort(items, new Comparator<ItemInfo>() {
            @Override
            public int compare(ItemInfo first, ItemInfo second) {
                // Reversed arguments give descending priority: 1, 5, 3 becomes 5, 3, 1.
                return Integer.compare(second.getPriority(), first.getPriority());
            }
        });

        Editor<CustomItem> editor = edit().clear();
        for (ItemInfo item : items) editor.add(item.createCustomItem(getContext()));
        // Set before apply, because apply notifies the RecyclerView, whose later view type and
        // swipe lookups by position read shownItems; its positions match the editor's rows one to
        // one.
        shownItems = items;
        // New CustomItems are created on every refresh, so the whole list is redrawn without
        // diffing.
        editor.apply(CalculatingMode.NO_ANIMATIONS);
    }

    @Override
    protected int getViewType(int position) {
        // The ItemInfo's type replaces the layout id; getItemViewType still records this row's
        // CustomItem as the builder of views of that type.
        return shownItems.get(position).getViewType();
    }

    /**
     * Lets SwipeableItems be swiped in the directions they give.
     */
    void attachTo(RecyclerView recyclerView) {
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                // Rows being removed have no position and non-swipeable rows get no flags, so
                // neither can be swiped; drag flags are always 0.
                if (position == RecyclerView.NO_POSITION || !(shownItems.get(position) instanceof SwipeableItem)) return 0;
                return makeMovementFlags(0, ((SwipeableItem) shownItems.get(position)).getSwipeDirections(recyclerView, viewHolder));
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && shownItems.get(position) instanceof SwipeableItem)
                    ((SwipeableItem) shownItems.get(position)).onSwiped(viewHolder, direction);
            }
        }).attachToRecyclerView(recyclerView);
    }
}
