/*
 * Shows a chosen user's game inventory as a grid and lets the user enter or pick an inventory ID,
 * then search, sort, refresh or open a value overview. Loading goes through the static
 * InventoryLoadJob, which holds the fragment only weakly. On success or failure the job fills
 * allItems and visibleItems and swaps the ID-entry layout for the recycler. allItems keeps the
 * fetched list, and visibleItems is the searched and sorted subset that refreshList copies into
 * itemAdapter. Both lists are null while a load is pending, so the search, collapse and overview
 * handlers check them first. The inventory and app IDs persist through AppData, the search, sort
 * mode and lists through the saved state, and a local broadcast can switch the app ID.
 */
package eu.solvator.pubgtrading.app.inventory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import eu.solvator.java.utils.TextUtils;
import eu.solvator.pubgtrading.app.AppData;
import eu.solvator.pubgtrading.app.AppInit;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.utils.NetworkJobs;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferSession;
import eu.solvator.pubgtrading.app.utils.wrapper.InventoryFetcher;
import eu.solvator.pubgtrading.app.utils.wrapper.InventoryItem;
import eu.solvator.pubgtrading.app.utils.wrapper.Market;
import eu.solvator.utils.listeners.SimpleActionExpandListener;
import eu.solvator.utils.listeners.SimpleQueryTextListener;
import eu.solvator.utils.thread.job.network.ContextNetworkWork;
import eu.solvator.utils.ui.activity.fragment.LoadingFragment;
import eu.solvator.utils.ui.container.adapter.ArrayEditAdapter;
import eu.solvator.utils.ui.container.recycler.RecyclerBuilder;
import eu.solvator.utils.ui.container.recycler.RecyclerBuilder.RecyclerConfig;
import eu.solvator.utils.ui.container.recycler.utils.click.RecyclerItemClickListener;
import eu.solvator.utils.ui.view.DimenUtils;
import eu.solvator.utils.ui.view.holder.loading.DefaultLoadingHolder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

public class InventoryFragment extends LoadingFragment {

    /**
     * Full fetched list in fetch order, used as the source for search filtering and for restoring
     * the default order; null while a load is pending.
     */
    private ArrayList<InventoryItem> allItems;
    /**
     * Filtered and sorted subset shown in the grid; it is always a separate list from allItems, so
     * clearing or sorting it never touches allItems.
     */
    private ArrayList<InventoryItem> visibleItems;
    private RecyclerConfig recyclerConfig;
    private eu.solvator.utils.ui.container.adapter.CustomItemAdapter<InventoryItem> itemAdapter;
    /**
     * Empty means no inventory has been chosen, which decides whether the ID-entry layout or the
     * recycler is shown and whether onCreate starts a load.
     */
    private String inventoryId = "";
    private String searchQuery = "";
    /**
     * Replaced in onCreate from the saved state or from AppData before any load uses it.
     */
    private String appId = "730";

    /**
     * Registered in onAttach and unregistered in onDetach, so broadcasts are only handled while
     * the fragment is attached.
     */
    private final BroadcastReceiver contentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("eu.solvator.pubgtrading.ACTION_UPDATE_CONTENT".equals(intent.getAction())) {
                // A broadcast without this extra leaves the app ID and the list untouched.
                String appId = intent.getStringExtra("EXTRA_GAME");

                if (appId != null) {
                    InventoryFragment.this.appId = appId;
                    AppData.GETTER.get().setLastInventoryAppId(InventoryFragment.this.appId);
                    // With no inventory ID entered yet, the ID entry stays shown.
                    if (!inventoryId.isEmpty())
                        reloadItems();
                }
            }
        }
    };

    /**
     * Because it is static and reaches the fragment only through a WeakReference, the job does not
     * keep a destroyed fragment reachable, and its results are dropped once the fragment is gone
     * or its adapter has been cleared.
     */
    private static class InventoryLoadJob extends ContextNetworkWork<Context, List<InventoryItem>> {

        private String userId = "";
        private String appId = "";
        private WeakReference<InventoryFragment> fragmentRef;

        public InventoryLoadJob(Context context, WeakReference<InventoryFragment> fragmentRef, String userId, String appId) {
            super(context);

            this.fragmentRef = fragmentRef;
            this.userId = userId;
            this.appId = appId;
        }

        @Override
        public List<InventoryItem> doWork() throws InventoryException, IOException, JSONException {
            return InventoryFetcher.fetchInventory(userId, appId);
        }

        @Override
        public void onResult(Context context, List<InventoryItem> items) {
            applyItems(items);
        }

        @Override
        public void onException(Context context, Throwable t) {

            // An empty list is applied on failure so the menu comes back and the recycler shows
            // its empty text instead of staying in the loading state.
            applyItems(new ArrayList<InventoryItem>());

            // InventoryException messages are shown to the user as they are, while any other
            // failure gets the generic loading-failed text.
            if (t instanceof InventoryException)
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();
            else
                Toast.makeText(context, R.string.toast_inventory_loading_failed, Toast.LENGTH_LONG).show();
        }

        private void applyItems(List<InventoryItem> items) {
            InventoryFragment fragment = fragmentRef.get();

            if (fragment != null && fragment.itemAdapter != null) {
                // Both lists get their own copies so that later filtering of visibleItems cannot
                // shrink allItems.
                fragment.allItems = new ArrayList<>(items);
                fragment.visibleItems = new ArrayList<>(items);
                // Passing true skips the scroll-to-top in refreshList.
                fragment.refreshList(true);

                // notify loading done
                fragment.setMenuVisibility(true);

                // show content
                View view = fragment.getView();
                if (view != null) {
                    view.findViewById(R.id.layoutEnterId).setVisibility(View.GONE);
                    view.findViewById(R.id.recycler_content).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private Market.SortMode sortMode = Market.SortMode.DEFAULT;

    public InventoryFragment() {
        super(DefaultLoadingHolder.class);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // create item adapter
        itemAdapter = new eu.solvator.utils.ui.container.adapter.CustomItemAdapter<>(getContext());

        // get last inventory ID
        inventoryId = AppData.GETTER.get().getLastInventoryId();

        // restore state
        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString("SEARCH", "");
            appId = savedInstanceState.getString("APP_ID", "730");
            // Older or missing state yields null here, so the default mode is used instead.
            sortMode = (Market.SortMode) savedInstanceState.getSerializable("SORT_MODE");

            if (sortMode == null)
                sortMode = Market.SortMode.DEFAULT;

            // get items
            allItems = (ArrayList<InventoryItem>) savedInstanceState.getSerializable("ITEMS");
            visibleItems = (ArrayList<InventoryItem>) savedInstanceState.getSerializable("NEW_ITEMS");

            // load new items if needed
            if ((allItems == null || visibleItems == null) && !inventoryId.isEmpty()) {
                reloadItems();
            }
        } else {
            // A fresh start takes the last app ID from AppData, while a restored one keeps the app
            // ID from the bundle.
            appId = AppData.GETTER.get().getLastInventoryAppId();

            // load items if user ID present
            if (!inventoryId.isEmpty())
                reloadItems();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        LocalBroadcastManager.getInstance(AppInit.getInstance())
                .registerReceiver(contentReceiver, new IntentFilter("eu.solvator.pubgtrading.ACTION_UPDATE_CONTENT"));
    }

    @Override
    public void onDetach() {
        super.onDetach();

        LocalBroadcastManager.getInstance(AppInit.getInstance())
                .unregisterReceiver(contentReceiver);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // refresh list
        refreshList(false);

        // setup recycler
        Point p = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(p);
        // The column count is the screen width in dp divided by 150 and truncated, so 411 dp gives
        // 2 columns and 600 dp gives 4.
        float wdp = DimenUtils.pxToDp(getContext(), p.x);
        recyclerConfig = RecyclerBuilder.create()
                .setContentLayoutId(R.layout.fragment_inventory)
                .inflate(inflater, container, false)
                .setLayoutManager(new GridLayoutManager(getContext(), (int) (wdp / 150f)))
                .setAdapter(itemAdapter)
                .setEmptyText(R.string.inventory_empty)
                .setItemClickListener(new RecyclerItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        InventoryItemActivity.start(getContext(), itemAdapter.getItem(position));
                    }
                });
        final View root = recyclerConfig.getBaseView();

        // set button click listener
        root.findViewById(R.id.buttonLoad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText text = root.findViewById(R.id.editTextId);
                // Empty input is ignored, so nothing is saved and no load starts.
                inventoryId = text.getText().toString();

                if (!inventoryId.isEmpty()) {
                    // save inventory text
                    AppData.GETTER.get().setLastInventoryId(inventoryId);

                    // reload items
                    reloadItems();
                }
            }
        });

        // set user button
        root.findViewById(R.id.layoutButtonUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the signed-in account's ID from TradeOfferSession, so the user need not
                // type it.
                inventoryId = String.valueOf(TradeOfferSession.getSteamId());

                // save inventory text
                AppData.GETTER.get().setLastInventoryId(inventoryId);

                // reload items
                reloadItems();
            }
        });
        ((TextView) root.findViewById(R.id.textViewUser)).setText(AppData.GETTER.get().getUserName());
        Picasso.with(getContext())
                .load(AppData.GETTER.get().getUserIconUrl())
                .into((ImageView) root.findViewById(R.id.imageViewUser));

        // show correct layout
        if (inventoryId.isEmpty()) {
            root.findViewById(R.id.recycler_content).setVisibility(View.GONE);
            setMenuVisibility(false);
        } else {
            root.findViewById(R.id.layoutEnterId).setVisibility(View.GONE);
        }

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_inventory, menu);

        // setup search menu item
        MenuItem item = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Re-expands the search view with the restored query after a recreation or a menu rebuild.
        if (!searchQuery.equals("")) {
            item.expandActionView();
            searchView.setQuery(searchQuery, false);
        }

        searchView.setOnQueryTextListener(new SimpleQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Returns false while loading, because the lists are null and the query is then
                // not stored.
                if (allItems == null || visibleItems == null) return false;

                searchQuery = query;

                // get items and refresh list
                visibleItems.clear();
                for (InventoryItem inventoryItem : allItems) {
                    // This is a case-insensitive substring match on the market hash name, so the
                    // query "red" keeps "Big Red Box".
                    if (inventoryItem.getMarketHashName().toLowerCase().contains(query.toLowerCase()))
                        visibleItems.add(inventoryItem);
                }
                // refreshList also re-sorts the new subset and scrolls the grid to the top.
                refreshList(false);

                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(item, new SimpleActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (allItems == null || visibleItems == null) return false;

                // An empty query needs no rebuild, because visibleItems already holds every item.
                if (!"".equals(searchQuery)) {
                    searchQuery = "";

                    // get items and refresh list
                    visibleItems.clear();
                    visibleItems.addAll(allItems);
                    refreshList(false);
                }

                FragmentActivity activity = getActivity();

                if (activity != null)
                    activity.supportInvalidateOptionsMenu();

                return true;
            }
        });

        // check correct sort mode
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
        int id = item.getItemId();

        // Every item in the sortmode group changes the mode, gets checked and refreshes the list,
        // which applies the new order.
        if (item.getGroupId() == R.id.sortmode) {
            if (id == R.id.sortmode_default) {
                sortMode = Market.SortMode.DEFAULT;

            } else if (id == R.id.sortmode_name_asc) {
                sortMode = Market.SortMode.NAME_ASCENDING;

            } else if (id == R.id.sortmode_name_desc) {
                sortMode = Market.SortMode.NAME_DESCENDING;

            } else if (id == R.id.sortmode_price_asc) {
                sortMode = Market.SortMode.PRICE_ASCENDING;

            } else if (id == R.id.sortmode_price_desc) {
                sortMode = Market.SortMode.PRICE_DESCENDING;
            }

            item.setChecked(true);
            refreshList(false);
            return true;

        } else if (id == R.id.refresh) {
            reloadItems();
            return true;

        } else if (id == R.id.change_user) {
            // Only the ID is cleared and saved; the loaded lists stay until the next load replaces
            // them.
            inventoryId = "";

            // save inventory text
            AppData.GETTER.get().setLastInventoryId(inventoryId);

            // show content
            View view = getView();
            if (view != null) {
                view.findViewById(R.id.layoutEnterId).setVisibility(View.VISIBLE);
                view.findViewById(R.id.recycler_content).setVisibility(View.GONE);
            }

            setMenuVisibility(false);

            return true;

        } else if (id == R.id.overview) {
            // items are not available while loading
            if (allItems != null) {
                // create inventory value variables
                double inventoryValue = 0;
                int inventoryCount = 0;

                // count all items
                for (InventoryItem inventoryItem : allItems) {
                    inventoryValue += TextUtils.parseDouble(inventoryItem.getPrice()) * inventoryItem.getItemCount();
                    inventoryCount += inventoryItem.getItemCount();
                }

                // start overview activity
                InventoryOverviewActivity.start(getContext(), inventoryValue, inventoryCount, inventoryId);
            }
        }

        // Overview and any unhandled items fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Nulling both lists first makes the search, collapse and overview handlers skip while the job
     * runs, and the menu stays hidden until applyItems shows it again.
     */
    private void reloadItems() {
        // clear current items
        allItems = null;
        visibleItems = null;

        // set not loaded state
        setMenuVisibility(false);

        // start load job
        NetworkJobs.fetchWithProgress(getHolder(), new InventoryLoadJob(getContext(),
                new WeakReference<>(InventoryFragment.this),
                inventoryId, appId));
    }

    /**
     * Re-sorts visibleItems, replaces the adapter contents and, unless updateAdapter is true,
     * scrolls to the top; it does nothing while visibleItems is null.
     */
    private void refreshList(boolean updateAdapter) {
        if (visibleItems != null) {
            // sort items
            sortItems(sortMode);

            itemAdapter.edit().clear().addAll(visibleItems).apply(ArrayEditAdapter.CalculatingMode.NO_ANIMATIONS);

            // scroll to top
            if (!updateAdapter && recyclerConfig != null) {
                // Scrolling by the largest negative amount brings the grid to its first row
                // whatever the current offset.
                recyclerConfig.getRecyclerView().scrollBy(0, -Integer.MAX_VALUE);
            }
        }
    }

    /**
     * DEFAULT rebuilds visibleItems from allItems filtered by searchQuery, because the other modes
     * reorder visibleItems in place and the fetch order is kept only in allItems.
     */
    private void sortItems(Market.SortMode sort) {
        if (sort == Market.SortMode.DEFAULT) {
            visibleItems.clear();

            // filter searched items
            for (InventoryItem item : allItems) {
                if (item.getMarketHashName().toLowerCase().contains(searchQuery.toLowerCase())) {
                    visibleItems.add(item);
                }
            }

        } else if (sort == Market.SortMode.NAME_ASCENDING) {
            Collections.sort(visibleItems, new Comparator<InventoryItem>() {
                @Override
                public int compare(InventoryItem o1, InventoryItem o2) {
                    return o1.getMarketHashName().compareToIgnoreCase(o2.getMarketHashName());
                }
            });

        } else if (sort == Market.SortMode.NAME_DESCENDING) {
            Collections.sort(visibleItems, new Comparator<InventoryItem>() {
                @Override
                public int compare(InventoryItem o1, InventoryItem o2) {
                    return o2.getMarketHashName().compareToIgnoreCase(o1.getMarketHashName());
                }
            });

        } else if (sort == Market.SortMode.PRICE_ASCENDING) {
            Collections.sort(visibleItems, new Comparator<InventoryItem>() {
                @Override
                public int compare(InventoryItem o1, InventoryItem o2) {
                    double first = TextUtils.parseDouble(o1.getPrice());
                    double second = TextUtils.parseDouble(o2.getPrice());
                    // Compares explicitly rather than subtracting, since casting a double
                    // difference to int would turn small price gaps into 0.
                    return first > second ? 1 : first < second ? -1 : 0;
                }
            });

        } else if (sort == Market.SortMode.PRICE_DESCENDING) {
            Collections.sort(visibleItems, new Comparator<InventoryItem>() {
                @Override
                public int compare(InventoryItem o1, InventoryItem o2) {
                    double first = TextUtils.parseDouble(o1.getPrice());
                    double second = TextUtils.parseDouble(o2.getPrice());
                    // Same comparison with the results swapped, which gives the highest price
                    // first.
                    return first > second ? -1 : first < second ? 1 : 0;
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Items are stored as Serializable lists and read back with an unchecked cast in onCreate.
        outState.putString("SEARCH", searchQuery);
        outState.putString("APP_ID", appId);
        outState.putSerializable("SORT_MODE", sortMode);

        // put items
        outState.putSerializable("ITEMS", allItems);
        outState.putSerializable("NEW_ITEMS", visibleItems);
    }

    @Override
    public void onDestroy() {
        // destroy item adapter
        itemAdapter = null;

        super.onDestroy();
    }
}
