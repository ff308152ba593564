/*
 * Lists the user's favorite trade offers in a RecyclerView backed by a paging TradeOffersAdapter.
 * The adapter and a local broadcast receiver are set up in onCreate, so both outlive view
 * recreation. Any favorite added or removed broadcast, such as one from FavoriteDialog, makes the
 * adapter reload, as does the refresh menu item. Tapping a TradeOffer row opens its details.
 */
package eu.solvator.pubgtrading.app.tradeoffers.favorite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.tradeoffers.details.intent.TradeOfferDetailsIntents;
import eu.solvator.pubgtrading.app.utils.offers.TradeOffer;
import eu.solvator.utils.ui.activity.fragment.BaseFragment;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.recycler.RecyclerBuilder;
import eu.solvator.utils.ui.container.recycler.utils.click.RecyclerItemClickListener;

public class FavoritesFragment extends BaseFragment {

    /**
     * Created in onCreate and never cleared, so loaded items survive when the view is rebuilt.
     */
    private TradeOffersAdapter adapter;
    /**
     * Reacts only to the two favorite actions. The filter already limits delivery to these, and
     * the check here repeats it.
     */
    private final BroadcastReceiver favoritesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("eu.solvator.pubgtrading.ACTION_TRADEOFFER_FAVORITE_ADDED".equals(intent.getAction()) ||
                    "eu.solvator.pubgtrading.ACTION_TRADEOFFER_FAVORITE_REMOVED".equals(intent.getAction())) {
                // The adapter is set before the receiver is registered in onCreate, so it is not
                // null here.
                adapter.reload();
            }
        }
    };

    public FavoritesFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before registering the receiver, because a broadcast would call adapter.reload.
        adapter = new TradeOffersAdapter(getContext(), getHolder());

        // Both actions go into one filter, so a single receiver handles add and remove.
        IntentFilter intentFilter = new IntentFilter("eu.solvator.pubgtrading.ACTION_TRADEOFFER_FAVORITE_ADDED");
        intentFilter.addAction("eu.solvator.pubgtrading.ACTION_TRADEOFFER_FAVORITE_REMOVED");
        // Registration here is paired with unregistration in onDestroy below to avoid
        // leaking the fragment.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(favoritesReceiver, intentFilter);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the latest offers list, this one has no swipe refresh; reloading comes from the
        // menu or a broadcast.
        return RecyclerBuilder.create()
                .inflate(inflater, container, false)
                .setAdapter(adapter)
                .setItemClickListener(new RecyclerItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // There is no position check here, so this relies on the listener passing
                        // a valid position.
                        CustomItem item = adapter.getItem(position);
                        if (item instanceof TradeOffer) {
                            TradeOfferDetailsIntents.start(getContext(), ((TradeOffer) item).getId());
                        }
                    }
                }).getBaseView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds this fragment's menu, which holds the refresh item handled below.
        inflater.inflate(R.menu.activity_tradeoffer_favorite, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            adapter.reload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters in onDestroy to match the registration in onCreate, not in the view
        // callbacks.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(favoritesReceiver);
    }
}
