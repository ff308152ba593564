/*
 * Shows one user's inventory for a single app id as a grid that can be searched and sorted; the
 * nested InventoryLoader fetches it over the network. onCreate either restores the lists, query,
 * app id and sort mode from the saved bundle or calls reload. reload disables the menu until a
 * loader callback reaches applyItems, which replaces both lists, redraws the grid and re-enables
 * the menu. items keeps the loaded order and filteredItems the matching subset, which refreshList
 * sorts before handing it to the adapter. A broadcast can switch the app id, which is stored and
 * triggers a fresh load.
 */
package eu.solvator.pubgtrading.app.tradeoffers.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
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
import eu.solvator.pubgtrading.app.tradeoffers.profile.intents.InventoryViewIntent;
import eu.solvator.pubgtrading.app.utils.NetworkJobs;
import eu.solvator.pubgtrading.app.utils.broadcast.BroadcastAction;
import eu.solvator.pubgtrading.app.utils.broadcast.BroadcastHandler;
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
import eu.solvator.utils.ui.view.holder.loading.LoadingActivity;
import eu.solvator.utils.ui.view.holder.loading.DefaultLoadingHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

public class InventoryViewActivity extends LoadingActivity {

    /**
     * Cleared while a load runs, so onCreateOptionsMenu returns false and no search, sort or
     * refresh can act on lists that are not set yet.
     */
    private boolean menuEnabled = true;
    /**
     * Handed to every InventoryLoader by reload. onCreate calls InventoryViewIntent.readArguments
     * before any reload runs.
     */
    public String userId;

    /**
     * An empty string means no filter. Otherwise items whose market hash name contains this text,
     * ignoring case, are kept.
     */
    private String searchQuery       = "";
    /**
     * Always overwritten in onCreate, either from the saved bundle (falling back to this same
     * default) or from the last inventory app id in AppData.
     */
    private String appId             = "730";
    private Market.SortMode sortMode = Market.SortMode.DEFAULT;

    /**
     * The full list in the order InventoryLoader returned it. It is null until the first load
     * finishes, unless it was restored from the bundle.
     */
    private ArrayList<InventoryItem> items;
    /**
     * The items that match searchQuery, reordered in place by sortItems. refreshList does nothing
     * while this is null.
     */
    private ArrayList<InventoryItem> filteredItems;
    private CustomItemAdapter<InventoryItem> adapter;

    @SuppressWarnings("unchecked")
    public InventoryViewActivity() {
        super(DefaultLoadingHolder.class,
                new ActivityGraph(),
                new ActivityOptions(),
                new BroadcastHandler());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("eu.solvator.pubgtrading.app.tradeoffers.profile.InventoryViewActivity");
        super.onCreate(savedInstanceState);
        InventoryViewIntent.readArguments(this);

        adapter = new CustomItemAdapter<>(this);

        // On restore, the query, app id and sort mode are always kept. If either list is missing
        // from the bundle, the inventory is fetched again.
        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString("SEARCH", "");
            appId = savedInstanceState.getString("APP_ID", "730");
            sortMode = (Market.SortMode) savedInstanceState.getSerializable("SORT_MODE");
            // getSerializable returns null for an absent key. Falling back to DEFAULT keeps
            // sortMode on one of the values that the sort and menu-check chains handle.
            if (sortMode == null) sortMode = Market.SortMode.DEFAULT;
            items = (ArrayList<InventoryItem>) savedInstanceState.getSerializable("ITEMS");
            filteredItems = (ArrayList<InventoryItem>) savedInstanceState.getSerializable("NEW_ITEMS");
            if (items == null || filteredItems == null) reload();
        } else {
            // On a fresh start the app id comes from AppData, which is the same value that
            // onBroadcastUpdateContent writes.
            appId = AppData.GETTER.get().getLastInventoryAppId();
            reload();
        }

        // Shows restored lists at once. While filteredItems is still null this returns without
        // effect, and applyItems fills the grid once the load ends.
        refreshList();

        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);

        // The column count is this width divided by 150 and truncated. For example, a width of 411
        // gives 2.74, which becomes 2 columns.
        float width = DimenUtils.pxToDp(this, point.x);

        RecyclerBuilder.create()
                .on(this)
                .setLayoutManager(new GridLayoutManager(this, (int) (width / 150f)))
                .setAdapter(adapter)
                .setEmptyText(R.string.inventory_empty)
                .setItemClickListener(new RecyclerItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // The tapped position is read from the adapter, so it matches the sorted
                        // and filtered order shown on screen.
                        InventoryItemActivity.start(InventoryViewActivity.this, adapter.getItem(position));
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no menu while a load is running. setMenuEnabled rebuilds the menu
        // when the flag changes.
        if (!menuEnabled)
            return false;

        getMenuInflater().inflate(R.menu.activity_inventory_view, menu);
        MenuItem search = menu.findItem(R.id.search);

        SearchView searchView = (SearchView) search.getActionView();
        // Integer.MAX_VALUE lets the expanded search field take the full toolbar width instead of
        // the default maximum.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // A restored query re-expands the search field and puts the text back. The query listener
        // is attached only after this, so restoring the text does not filter the lists again.
        if (!searchQuery.equals("")) {
            search.expandActionView();
            searchView.setQuery(searchQuery, false);
        }

        searchView.setOnQueryTextListener(new SimpleQueryTextListener() {
            @Override public boolean onQueryTextChange(String query) {
                searchQuery = query;
                // Rebuilds filteredItems from items on every keystroke with a case-insensitive
                // substring match. For example, the query "box" keeps an item named "Loot Box".
                // The current sort is then reapplied through refreshList.
                filteredItems.clear();
                for (InventoryItem item : items)
                    if (item.getMarketHashName().toLowerCase().contains(query.toLowerCase()))
                        filteredItems.add(item);
                refreshList();
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(search, new SimpleActionExpandListener() {
            @Override public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing clears the filter and shows all items again, but only when a query
                // was set, so an empty collapse does not redraw the grid.
                if (!"".equals(searchQuery)) {
                    searchQuery = "";
                    filteredItems.clear();
                    filteredItems.addAll(items);
                    refreshList();
                }
                return true;
            }
        });

        // Checks the menu entry for the current sortMode, so a restored sort mode is shown as
        // selected.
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
        int id = item.getItemId();
        // A sort entry updates sortMode, marks itself checked and re-sorts through refreshList.
        // The lists themselves are not fetched again.
        if (item.getGroupId() == R.id.sortmode) { // Sorting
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
            refreshList();
            return true;
        } else if (id == R.id.refresh) {
            // Fetches again with the current userId and appId, replacing both lists.
            reload();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void reload() {
        // The menu stays disabled until applyItems re-enables it, which happens after both a
        // successful and a failed load.
        setMenuEnabled(false);
        NetworkJobs.fetchWithProgress(getHolder(), new InventoryLoader(this, userId, appId));
    }

    private void refreshList() {
        // This returns early before onCreate has built the adapter or before the first load has
        // set filteredItems.
        if (filteredItems == null || adapter == null)
            return;

        sortItems(sortMode);

        // Replaces the whole adapter content with the sorted filteredItems, without change
        // animations.
        adapter.edit().clear().addAll(filteredItems).apply(ArrayEditAdapter.CalculatingMode.NO_ANIMATIONS);
    }

    private void sortItems(Market.SortMode sortMode){
        // The other modes reorder filteredItems in place. The loaded order can therefore only be
        // recovered by filtering items again with the current searchQuery.
        if (sortMode == Market.SortMode.DEFAULT) {
            // Default order: rebuild the filtered list in the loaded order
            filteredItems.clear();
            for (InventoryItem item : items)
                if (item.getMarketHashName().toLowerCase().contains(searchQuery.toLowerCase()))
                    filteredItems.add(item);
        } else if (sortMode == Market.SortMode.NAME_ASCENDING) {
            Collections.sort(filteredItems, new Comparator<InventoryItem>() {
                @Override
                public int compare(InventoryItem o1, InventoryItem o2) {
                    // Compares names ignoring case, so "apple" and "Apple" count as equal and keep
                    // their current relative order.
                    return o1.getMarketHashName().compareToIgnoreCase(o2.getMarketHashName());
                }
            });
        } else if (sortMode == Market.SortMode.NAME_DESCENDING) {
            Collections.sort(filteredItems, new Comparator<InventoryItem>() {
                @Override
                public int compare(InventoryItem o1, InventoryItem o2) {
                    return o2.getMarketHashName().compareToIgnoreCase(o1.getMarketHashName());
                }
            });
        } else if (sortMode == Market.SortMode.PRICE_ASCENDING) {
            Collections.sort(filteredItems, new Comparator<InventoryItem>() {
                @Override
                public int compare(InventoryItem o1, InventoryItem o2) {
                    // Prices are strings parsed by TextUtils.parseDouble. For example, "1.50"
                    // against "0.99" compares 1.5 with 0.99 and returns 1, so the cheaper item
                    // comes first. Equal prices return 0 and keep their order.
                    double o1v = TextUtils.parseDouble(o1.getPrice());
                    double o2v = TextUtils.parseDouble(o2.getPrice());
                    return o1v > o2v ? 1 : (o1v < o2v ? -1 : 0);
                }
            });
        } else if (sortMode == Market.SortMode.PRICE_DESCENDING) {
            Collections.sort(filteredItems, new Comparator<InventoryItem>() {
                @Override
                public int compare(InventoryItem o1, InventoryItem o2) {
                    double o1v = TextUtils.parseDouble(o1.getPrice());
                    double o2v = TextUtils.parseDouble(o2.getPrice());
                    // The signs are reversed compared with the ascending comparator, so the
                    // highest price comes first.
                    return o1v > o2v ? -1 : (o1v < o2v ? 1 : 0);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Both lists are saved so that recreation can skip the network. onCreate reloads unless
        // both lists come back non-null.
        bundle.putString("SEARCH", searchQuery);
        bundle.putString("APP_ID", appId);
        bundle.putSerializable("SORT_MODE", sortMode);
        bundle.putSerializable("ITEMS", items);
        bundle.putSerializable("NEW_ITEMS", filteredItems);
    }

    @BroadcastAction(action = "eu.solvator.pubgtrading.ACTION_UPDATE_CONTENT")
    public void onBroadcastUpdateContent(Intent intent) {
        // Broadcasts without an EXTRA_GAME value are ignored, and the current inventory stays as
        // it is.
        String newAppId = intent.getStringExtra("EXTRA_GAME");
        if (newAppId != null) {
            appId = newAppId;
            // Persisted so that the next fresh start of this screen opens the same app id.
            AppData.GETTER.get().setLastInventoryAppId(appId);
            reload();
        }
    }

    /**
     * Stores the flag and then calls supportInvalidateOptionsMenu() so the menu is rebuilt with the
     * new state.
     */
    private void setMenuEnabled(boolean enabled) {
        menuEnabled = enabled;
        supportInvalidateOptionsMenu();
    }

    /**
     * A background network job that copies userId and appId when it is created, so later changes
     * to the activity fields do not alter a fetch already queued. Its result and error callbacks
     * cast the given Context to InventoryViewActivity.
     */
    private static class InventoryLoader extends ContextNetworkWork {


        /**
         * Held as plain strings and passed unchanged to InventoryFetcher.fetchInventory.
         */
        private String userId, appId;

        public InventoryLoader(InventoryViewActivity activity, String userId, String appId) {
            super(activity);
            this.userId = userId;
            this.appId = appId;
        }

        @Override
        public List<InventoryItem> doWork() throws InventoryException, IOException, JSONException {
            return fetchItems();
        }

        public List<InventoryItem> fetchItems() throws InventoryException, IOException, JSONException {
            return InventoryFetcher.fetchInventory(userId, appId);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onResult(Context context, Object dataObject) {
            // The cast assumes the Object is the List that fetchItems returned.
            onItemsLoaded(((InventoryViewActivity) context),
                    (List<InventoryItem>) dataObject);
        }

        public void onItemsLoaded(InventoryViewActivity activity, List<InventoryItem> items) {
            applyItems(items, activity);
        }

        @Override
        public void onException(Context context, Throwable exception) {
            onLoadFailed(((InventoryViewActivity) context), exception);
        }

        public void onLoadFailed(InventoryViewActivity activity, Throwable exception) {
            // The lists are set to empty and the menu re-enabled before the screen closes. An
            // InventoryException shows its own message, and any other failure shows a generic
            // loading-failed text.
            applyItems(new ArrayList<InventoryItem>(), activity);
            if (exception instanceof InventoryException)
                Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_LONG).show();
            else
                Toast.makeText(activity, R.string.toast_inventory_loading_failed, Toast.LENGTH_LONG).show();
            activity.finish();
        }

        private void applyItems(List<InventoryItem> items, InventoryViewActivity activity) {
            // Copies the list twice, so filtering or sorting filteredItems never changes items,
            // and neither list is the loader's list.
            activity.items = new ArrayList<>(items);
            activity.filteredItems = new ArrayList<>(items);
            activity.refreshList();
            // Re-enables the menu that reload disabled, allowing search, sorting and refresh
            // again.
            activity.setMenuEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("eu.solvator.pubgtrading.app.tradeoffers.profile.InventoryViewActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("eu.solvator.pubgtrading.app.tradeoffers.profile.InventoryViewActivity");
        super.onStart();
    }
}
