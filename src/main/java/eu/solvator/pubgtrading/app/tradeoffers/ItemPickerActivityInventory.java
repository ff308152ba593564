/*
 * Lets the user pick one inventory item and return it to the calling activity as a result. A
 * background job fetches the inventory for the current app id, puts two fixed entries in front,
 * and fills both the full list and the shown list. The search box and the sort menu then rebuild
 * or reorder only the shown list before pushing it into the adapter. The options menu stays hidden
 * while a load runs and comes back once the job ends. Query, app id, sort mode and both lists are
 * saved with the instance state, so a recreated activity can skip the network load.
 */
package eu.solvator.pubgtrading.app.tradeoffers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;

import eu.solvator.java.utils.TextUtils;
import eu.solvator.pubgtrading.app.AppData;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.inventory.InventoryException;
import eu.solvator.pubgtrading.app.inventory.InventoryItemActivity;
import eu.solvator.pubgtrading.app.utils.NetworkJobs;
import eu.solvator.pubgtrading.app.utils.broadcast.BroadcastAction;
import eu.solvator.pubgtrading.app.utils.broadcast.BroadcastHandler;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferSession;
import eu.solvator.pubgtrading.app.utils.wrapper.InventoryFetcher;
import eu.solvator.pubgtrading.app.utils.wrapper.InventoryItem;
import eu.solvator.pubgtrading.app.utils.wrapper.Market;
import eu.solvator.utils.listeners.SimpleActionExpandListener;
import eu.solvator.utils.listeners.SimpleQueryTextListener;
import eu.solvator.utils.thread.job.network.ContextNetworkWork;
import eu.solvator.utils.ui.activity.ActivityGraph;
import eu.solvator.utils.ui.activity.ActivityOptions;
import eu.solvator.utils.ui.container.adapter.ArrayEditAdapter;
import eu.solvator.utils.ui.container.adapter.CustomItemAdapter;
import eu.solvator.utils.ui.container.recycler.RecyclerBuilder;
import eu.solvator.utils.ui.container.recycler.utils.click.RecyclerItemClickListener;
import eu.solvator.utils.ui.view.DimenUtils;
import eu.solvator.utils.ui.view.holder.loading.DefaultLoadingHolder;
import eu.solvator.utils.ui.view.holder.loading.LoadingActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

/**
 * Vyber predmetov z inventara
 */
public class ItemPickerActivityInventory extends LoadingActivity {

    /**
     * Runs the inventory fetch off the UI thread and hands the list, or the error, back to the
     * activity, which each callback receives as a parameter.
     */
    private static class ItemLoadJob extends ContextNetworkWork<ItemPickerActivityInventory, List<InventoryItem>> {

        private String appId;

        public ItemLoadJob(ItemPickerActivityInventory context, String appId) {
            super(context);
            this.appId = appId;
        }

        @Override
        public List<InventoryItem> doWork() throws InventoryException, IOException, JSONException {
            // Fetches for the trade session's Steam id, turned into a string, and the app id given
            // at construction.
            ArrayList<InventoryItem> items = InventoryFetcher
                    .fetchInventory(String.valueOf(TradeOfferSession.getSteamId()), appId);
            // ANYTHING is inserted last at index 0, so the list starts ANYTHING, KEYS, then the
            // fetched items.
            items.add(0, InventoryItem.KEYS);
            items.add(0, InventoryItem.ANYTHING);
            return items;
        }

        @Override
        public void onResult(ItemPickerActivityInventory context, List<InventoryItem> items) {
            applyItems(items, context);
        }

        @Override
        public void onException(ItemPickerActivityInventory context, Throwable ex) {

            // On failure both lists are still set, to empty copies, so the menu is re-enabled and
            // no field is left null before the activity closes.
            applyItems(new ArrayList<InventoryItem>(), context);

            // An InventoryException shows its own message; any other failure shows the generic
            // loading-failed text.
            if (ex instanceof InventoryException) {
                Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, R.string.toast_inventory_loading_failed,
                        Toast.LENGTH_LONG).show();
            }

            // Closes the picker without setting a result, so the caller gets the default cancelled
            // result.
            context.finish();
        }

        private void applyItems(List<InventoryItem> items, ItemPickerActivityInventory context) {
            // Two separate copies are needed because search and sorting change filteredItems in
            // place; sharing one list would lose the unfiltered items.
            context.items = new ArrayList<>(items);
            context.filteredItems = new ArrayList<>(items);
            context.refreshAdapter();
            // Re-enables the menu that reload() hid.
            context.setMenuEnabled(true);
        }

    }

    /**
     * Holds a copy of filteredItems; refreshAdapter refills it after every change.
     */
    private CustomItemAdapter<InventoryItem> adapter;
    /**
     * False while a load runs; onCreateOptionsMenu then returns false, so no menu is shown.
     */
    private boolean menuEnabled = true;
    /**
     * Full list in fetch order, with the two fixed entries first; null until the first load or
     * restore.
     */
    private ArrayList<InventoryItem> items;
    /**
     * The entries of items that match searchQuery, in the current sort order; this is what the
     * grid shows.
     */
    private ArrayList<InventoryItem> filteredItems;
    /**
     * An empty string means no filter.
     */
    private String searchQuery = "";
    /**
     * Dialog choices: index 0 returns the item, index 1 opens its details.
     */
    private CharSequence pickerOptions[];
    /**
     * Default app id, replaced in onCreate by the saved one or the one last used.
     */
    private String appId = "730";
    private Market.SortMode sortMode = Market.SortMode.DEFAULT;

    public ItemPickerActivityInventory() {
        super(DefaultLoadingHolder.class, new ActivityGraph(),
                new ActivityOptions(), new BroadcastHandler());
    }

    /**
     * The picked item comes back to onActivityResult with RESULT_OK and the extra
     * "INTENT_EXTRA_ITEM"; any other way of leaving gives the default cancelled result.
     */
    public static void start(Activity context, int reqCode) {
        context.startActivityForResult(new Intent(context, ItemPickerActivityInventory.class),
                reqCode);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Records this activity's start times for the Firebase Performance app start trace.
        AppStartTrace.setLauncherActivityOnCreateTime("eu.solvator.pubgtrading.app.tradeoffers.ItemPickerActivityInventory");
        super.onCreate(bundle);

        // VARS INIT
        pickerOptions = new CharSequence[]{
                getText(R.string.tradeoffers_picker_pick_item),
                getText(R.string.tradeoffers_item_show_details)
        };
        adapter = new CustomItemAdapter<>(this);

        // LOAD INVENTORY
        if (bundle != null) {
            // Restoring from saved state: saved lists avoid a new fetch, and a missing sort mode
            // falls back to DEFAULT.
            this.searchQuery = bundle.getString("SEARCH", "");
            this.appId = bundle.getString("APP_ID", "730");
            this.sortMode = (Market.SortMode) bundle.getSerializable("SORT_MODE");
            if (this.sortMode == null) this.sortMode = Market.SortMode.DEFAULT;
            this.items = (ArrayList<InventoryItem>) bundle.getSerializable("ITEMS");
            this.filteredItems = (ArrayList<InventoryItem>) bundle.getSerializable("NEW_ITEMS");

            // Either list is saved as null when the activity was recreated before a load finished,
            // so the inventory is fetched again.
            if (this.items == null || this.filteredItems == null) reload();
        } else {
            // A fresh start uses the app id last stored in AppData.
            this.appId = AppData.GETTER.get().getLastInventoryAppId();
            this.reload();
        }

        // Does nothing while a fetch is still running, because filteredItems is then null.
        refreshAdapter();

        // RECYCLER LAYOUT INIT
        final Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // The column count is the screen width in dp divided by 150, truncated: a 411 dp screen
        // gives 2 columns, an 800 dp screen gives 5.
        final float screenWidthDp = DimenUtils.pxToDp(this, size.x);

        RecyclerBuilder.create()
                .on(this)
                .setLayoutManager(new GridLayoutManager(this, (int) (screenWidthDp / 150)))
                .setAdapter(adapter)
                .setEmptyText(R.string.inventory_empty)
                .setItemClickListener(new RecyclerItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // NO_POSITION means the click did not land on an item.
                        if (position == RecyclerView.NO_POSITION) return;

                        // The position indexes the adapter, which holds filteredItems in its
                        // current sorted and filtered order.
                        final InventoryItem selectedItem = adapter.getItem(position);
                        // Items whose app id is "-1" are returned to the caller at once, without the
                        // pick-or-details dialog.
                        if ("-1".equals(selectedItem.getAppId())) {
                            // Same result shape as dialog option 0, so the caller handles both
                            // paths alike.
                            setResult(Activity.RESULT_OK, new Intent()
                                    .putExtra("INTENT_EXTRA_ITEM", selectedItem));
                            finish();

                        } else new AlertDialog.Builder(ItemPickerActivityInventory.this)
                                .setTitle(selectedItem.getMarketHashName())
                                .setItems(pickerOptions, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // which is the index into pickerOptions; option 1 opens
                                        // the detail screen and leaves the picker open underneath.
                                        if (which == 0) {
                                            setResult(Activity.RESULT_OK, new Intent()
                                                    .putExtra("INTENT_EXTRA_ITEM",
                                                            selectedItem));
                                            finish();

                                        } else if (which == 1)
                                            InventoryItemActivity.start(
                                                    ItemPickerActivityInventory.this, selectedItem);
                                    }
                                })
                                .show();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false hides the menu during a load; setMenuEnabled invalidates the menu, so
        // this runs again when loading ends.
        if (!menuEnabled) return false;

        getMenuInflater().inflate(R.menu.activity_item_picker_offer, menu);
        final MenuItem searchItem = menu.findItem(R.id.search);

        final SearchView searchView = (SearchView) searchItem.getActionView();
        // Lets the expanded search view use the full toolbar width instead of its default maximum.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Restores a saved query; the text listener is attached only afterwards, so restoring does
        // not filter the already restored filteredItems again.
        if (!searchQuery.equals("")) {
            searchItem.expandActionView();
            searchView.setQuery(searchQuery, false);
        }

        searchView.setOnQueryTextListener(new SimpleQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Typing before the first load finishes is ignored.
                if (items == null || filteredItems == null) return false;
                searchQuery = query;

                // Rebuilds the shown list from the full list in fetch order, keeping items whose
                // market hash name contains the query, ignoring case; refreshAdapter then applies
                // the sort again.
                filteredItems.clear();
                for (InventoryItem item : items)
                    if (item.getMarketHashName().toLowerCase().contains(query.toLowerCase()))
                        filteredItems.add(item);

                refreshAdapter();
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem, new SimpleActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Returning false keeps the search view expanded while nothing is loaded; true
                // lets it collapse.
                if (items == null || filteredItems == null) return false;

                // remove filter if searching
                if (!"".equals(searchQuery)) {
                    searchQuery = "";

                    filteredItems.clear();
                    // Shows every item again; refreshAdapter sorts them afterwards.
                    filteredItems.addAll(items);

                    refreshAdapter();
                }
                return true;
            }
        });

        // Checks the radio entry for the current sort mode, so a rebuilt or recreated menu shows
        // the right choice.
        if (sortMode == Market.SortMode.DEFAULT)
            menu.findItem(R.id.sortmode_default).setChecked(true);

        else if (sortMode == Market.SortMode.NAME_ASCENDING)
            menu.findItem(R.id.sortmode_name_asc).setChecked(true);

        else if (sortMode == Market.SortMode.NAME_DESCENDING)
            menu.findItem(R.id.sortmode_name_desc).setChecked(true);

        else if (sortMode == Market.SortMode.PRICE_ASCENDING)
            menu.findItem(R.id.sortmode_price_asc).setChecked(true);

        else if (sortMode == Market.SortMode.PRICE_DESCENDING)
            menu.findItem(R.id.sortmode_price_desc).setChecked(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // All sort entries share the R.id.sortmode group; picking one stores the mode, checks that
        // entry and sorts the shown list again.
        if (item.getGroupId() == R.id.sortmode) {
            if (id == R.id.sortmode_default)
                sortMode = Market.SortMode.DEFAULT;

            else if (id == R.id.sortmode_name_asc)
                sortMode = Market.SortMode.NAME_ASCENDING;

            else if (id == R.id.sortmode_name_desc)
                sortMode = Market.SortMode.NAME_DESCENDING;

            else if (id == R.id.sortmode_price_asc)
                sortMode = Market.SortMode.PRICE_ASCENDING;

            else if (id == R.id.sortmode_price_desc)
                sortMode = Market.SortMode.PRICE_DESCENDING;

            item.setChecked(true);
            refreshAdapter();
            return true;

        } else if (id == R.id.refresh) {
            // Fetches the inventory again for the current app id, replacing both lists.
            reload();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void reload() {
        // Hides the menu until the job's onResult or onException re-enables it through applyItems.
        setMenuEnabled(false);
        NetworkJobs.fetchWithProgress(getHolder(),
                new ItemLoadJob(ItemPickerActivityInventory.this, appId));
    }

    private void refreshAdapter() {
        // Before the first load filteredItems is null, so there is nothing to show yet.
        if (filteredItems == null || adapter == null) return;
        // Sorting happens in place on filteredItems before it is copied into the adapter.
        sortItems(sortMode);

        // Replaces the whole adapter contents in one edit, without change animations.
        adapter.edit().clear().addAll(filteredItems)
                .apply(ArrayEditAdapter.CalculatingMode.NO_ANIMATIONS);
    }

    private void sortItems(Market.SortMode mode) {
        // DEFAULT has no comparator: it rebuilds filteredItems from items, which restores fetch
        // order, fixed entries first, under the current search query.
        if (mode == Market.SortMode.DEFAULT) {
            filteredItems.clear();
            for (InventoryItem item : items)
                if (item.getMarketHashName().toLowerCase().contains(searchQuery.toLowerCase()))
                    filteredItems.add(item);

        } else if (mode == Market.SortMode.NAME_ASCENDING) {
            // Case-insensitive name order, A to Z; Collections.sort is stable, so names that
            // differ only in case keep their previous relative order.
            Collections.sort(filteredItems, new Comparator<InventoryItem>() {
                @Override
                public int compare(InventoryItem i1, InventoryItem i2) {
                    return i1.getMarketHashName().compareToIgnoreCase(i2.getMarketHashName());
                }
            });

        } else if (mode == Market.SortMode.NAME_DESCENDING) {
            // Same comparison with the arguments swapped, giving Z to A.
            Collections.sort(filteredItems, new Comparator<InventoryItem>() {
                @Override
                public int compare(InventoryItem i1, InventoryItem i2) {
                    return i2.getMarketHashName().compareToIgnoreCase(i1.getMarketHashName());
                }
            });

        } else if (mode == Market.SortMode.PRICE_ASCENDING) {
            Collections.sort(filteredItems, new Comparator<InventoryItem>() {
                @Override
                public int compare(InventoryItem i1, InventoryItem i2) {
                    // Prices are stored as text and parsed on every comparison; for example "1.50"
                    // against "0.99" returns 1, so 0.99 sorts first, and equal prices keep their
                    // relative order.
                    final double d1 = TextUtils.parseDouble(i1.getPrice()), d2 = TextUtils.parseDouble(i2.getPrice());
                    return d1 > d2 ? 1 : (d1 < d2 ? -1 : 0);
                }
            });

        } else if (mode == Market.SortMode.PRICE_DESCENDING) {
            Collections.sort(filteredItems, new Comparator<InventoryItem>() {
                @Override
                public int compare(InventoryItem i1, InventoryItem i2) {
                    final double d1 = TextUtils.parseDouble(i1.getPrice()), d2 = TextUtils.parseDouble(i2.getPrice());
                    // Signs reversed from the ascending case, so the higher price comes first.
                    return d1 > d2 ? -1 : (d1 < d2 ? 1 : 0);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Both lists go into the bundle so onCreate can show them again without fetching; lists
        // that are still null are saved as null and trigger a reload there.
        super.onSaveInstanceState(bundle);
        bundle.putString("SEARCH", searchQuery);
        bundle.putString("APP_ID", appId);
        bundle.putSerializable("SORT_MODE", sortMode);
        bundle.putSerializable("ITEMS", items);
        bundle.putSerializable("NEW_ITEMS", filteredItems);
    }

    /**
     * Reacts to the content update broadcast; only an intent that carries EXTRA_GAME switches the
     * inventory.
     */
    @BroadcastAction(action = "eu.solvator.pubgtrading.ACTION_UPDATE_CONTENT")
    public void onBroadcastUpdateContent(Intent intent) {
        final String gameId = intent.getStringExtra("EXTRA_GAME");

        if (gameId != null) {
            // Stores the new app id as the last used one, so a later fresh start opens the same
            // inventory, and then fetches it.
            appId = gameId;
            AppData.GETTER.get().setLastInventoryAppId(appId);
            reload();
        }
    }

    private void setMenuEnabled(boolean menuEnabled) {
        this.menuEnabled = menuEnabled;
        // Invalidating makes the system call onCreateOptionsMenu again, which reads menuEnabled.
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("eu.solvator.pubgtrading.app.tradeoffers.ItemPickerActivityInventory");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("eu.solvator.pubgtrading.app.tradeoffers.ItemPickerActivityInventory");
        super.onStart();
    }
}
