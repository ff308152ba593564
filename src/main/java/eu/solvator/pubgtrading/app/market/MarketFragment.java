/*
 * Hosts the market list: a recycler bound to MarketAdapter, a search field and a sort-mode menu
 * group. The three filter values live here, survive recreation through the saved-instance bundle,
 * and every change to one of them is pushed to the adapter with setFilter, which reloads the list.
 * The app id starts from the persisted last choice and changes through a local broadcast that may
 * carry a new game id, which is also written back to AppData. Tapping a listing row opens
 * MarketListingActivity for it.
 */
package eu.solvator.pubgtrading.app.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import eu.solvator.pubgtrading.app.AppData;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.utils.wrapper.Market;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketListing;
import eu.solvator.utils.listeners.SimpleActionExpandListener;
import eu.solvator.utils.listeners.SimpleQueryTextListener;
import eu.solvator.utils.ui.activity.fragment.LoadingFragment;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.recycler.RecyclerBuilder;
import eu.solvator.utils.ui.container.recycler.utils.click.RecyclerItemClickListener;
import eu.solvator.utils.ui.view.holder.loading.DefaultLoadingHolder;

public class MarketFragment extends LoadingFragment {

    /**
     * Created in onCreate and set to null in onDestroy; the listeners and the receiver below use
     * it without a null check.
     */
    private MarketAdapter adapter;
    private String searchQuery = "";
    private String appId = "";
    private Market.SortMode sortMode = Market.SortMode.DEFAULT;

    /**
     * The DefaultLoadingHolder becomes the holder later passed to the adapter; the options menu is
     * enabled so search and sort entries appear.
     */
    public MarketFragment() {
        super(DefaultLoadingHolder.class);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved bundle wins over the persisted app id; only a fresh start reads AppData.
        if (savedInstanceState != null) {
            // Keys match those written in onSaveInstanceState.
            searchQuery = savedInstanceState.getString("SEARCH", "");
            appId = savedInstanceState.getString("APP_ID", "");
            sortMode = (Market.SortMode) savedInstanceState.getSerializable("SORT_MODE");
            // getSerializable yields null when the key is missing, so the sort mode falls back to
            // DEFAULT.
            if (sortMode == null) sortMode = Market.SortMode.DEFAULT;
        } else appId = AppData.GETTER.get().getLastMarketAppId();

        adapter = new MarketAdapter(getContext(), getHolder());
        // Starts the first load with the restored or default filter, before any view exists.
        adapter.setFilter(searchQuery, appId, sortMode);

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // adapter.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateReceiver,
                new IntentFilter("eu.solvator.pubgtrading.ACTION_UPDATE_CONTENT"));
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        return RecyclerBuilder.create()
                .inflate(inflater, container, false)
                .setAdapter(adapter)
                .setItemClickListener(new RecyclerItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // Loading placeholders and any other non-listing items are ignored on tap.
                        CustomItem item = adapter.getItem(position);
                        if (item instanceof MarketListing) {
                            MarketListing listing = (MarketListing) item;
                            MarketListingActivity.start(getContext(), listing.getUrl(), listing.getName(), listing.getColor());
                        }
                    }
                })
                .getBaseView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_market, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Removes the width cap so the expanded search field can span the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SimpleQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Every text change reloads the list; there is no separate submit step.
                searchQuery = query;
                adapter.setFilter(searchQuery, appId, sortMode);
                return true;
            }
        });
        // After recreation a saved query reopens the search field with its text, without
        // submitting it; expanding clears the field through the listener, so it is kept aside.
        if (!searchQuery.equals("")) {
            String savedQuery = searchQuery;
            searchItem.expandActionView();
            searchView.setQuery(savedQuery, false);
        }
        MenuItemCompat.setOnActionExpandListener(searchItem, new SimpleActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing with an already empty query skips the reload, since the list already
                // uses an empty query.
                if (!"".equals(searchQuery)) {
                    searchQuery = "";
                    adapter.setFilter(searchQuery, appId, sortMode);
                }
                return true;
            }
        });

        // Ticks the menu entry that matches the current sort mode, for example PRICE_ASCENDING
        // restored after recreation.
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
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh reloads with the current filter; anything else goes to the superclass, whose
        // answer is returned.
        boolean result = true;
        final int id = item.getItemId();

        // Any item in the sort group checks itself and reloads; an id not matched below keeps the
        // old sort mode but still reloads.
        if (item.getGroupId() == R.id.sortmode) {
            if (id == R.id.sortmode_default) sortMode = Market.SortMode.DEFAULT;
            else if (id == R.id.sortmode_name_asc) sortMode = Market.SortMode.NAME_ASCENDING;
            else if (id == R.id.sortmode_name_desc) sortMode = Market.SortMode.NAME_DESCENDING;
            else if (id == R.id.sortmode_price_asc) sortMode = Market.SortMode.PRICE_ASCENDING;
            else if (id == R.id.sortmode_price_desc) sortMode = Market.SortMode.PRICE_DESCENDING;

            item.setChecked(true);
            adapter.setFilter(searchQuery, appId, sortMode);
        } else if (id == R.id.refresh) adapter.reload();
        else result = super.onOptionsItemSelected(item);

        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same keys in onCreate.
        outState.putString("SEARCH", searchQuery);
        outState.putString("APP_ID", appId);
        outState.putSerializable("SORT_MODE", sortMode);
    }

    @Override
    public void onDestroy() {
        // Unregistering before the adapter is set to null means the receiver cannot be reached
        // once adapter is null.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateReceiver);
        adapter = null;
        super.onDestroy();
    }

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without EXTRA_GAME the app id is kept but the list still reloads; with it, the new
            // id is assigned to the field and persisted in one step.
            String app = intent.getStringExtra("EXTRA_GAME");
            if (app != null) AppData.GETTER.get().setLastMarketAppId(appId = app);
            adapter.setFilter(searchQuery, appId, sortMode);
        }
    };

}
