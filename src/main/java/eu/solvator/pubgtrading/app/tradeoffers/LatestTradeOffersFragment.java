/*
 * Shows the latest trade offers in a pull-to-refresh RecyclerView, filled by a TradeOfferAdapter
 * of the type returned by getType. A tap on a row opens the details screen for that offer's id.
 * Swipe refresh and the menu's refresh item both go through the adapter. Scrolling hides and shows
 * the offers floating button in the enclosing layout. The adapter exists only between
 * onCreateContentView and onDestroyView.
 */
package eu.solvator.pubgtrading.app.tradeoffers;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.tradeoffers.details.intent.TradeOfferDetailsIntents;
import eu.solvator.pubgtrading.app.utils.offers.TradeOffer;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.recycler.RecyclerBuilder;
import eu.solvator.utils.ui.container.recycler.RecyclerBuilder.RecyclerConfig;
import eu.solvator.utils.ui.container.recycler.utils.click.RecyclerItemClickListener;
import eu.solvator.utils.ui.container.swipe.SwipeRefreshWrapper;
import eu.solvator.utils.ui.activity.fragment.LoadingFragment;

public class LatestTradeOffersFragment extends LoadingFragment {

    /**
     * Created in onCreateContentView and cleared in onDestroyView, so it is only usable while the
     * view exists.
     */
    private TradeOfferAdapter adapter;

    public LatestTradeOffersFragment() {
        // Needed so onOptionsItemSelected gets the refresh menu item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerConfig config = RecyclerBuilder.create()
                .withSwipeRefresh().inflate(inflater, container, false)
                .setItemClickListener(new RecyclerItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // Skips NO_POSITION and any position past the current item count, for
                        // example a tap that lands while a refresh is shrinking the list.
                        if (position != RecyclerView.NO_POSITION && adapter.getItemCount() > position) {
                            CustomItem item = adapter.getItem(position);
                            // Rows that are not TradeOffer items, such as a loading row, do
                            // nothing when tapped.
                            if (item instanceof TradeOffer) {
                                TradeOfferDetailsIntents.start(getContext(), ((TradeOffer) item).getId());
                            }
                        }
                    }
                });
        config.setOnRefreshListener(new SwipeRefreshWrapper.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayout srl) {
                // The adapter gets the SwipeRefreshLayout so it can manage the spinner for this
                // refresh.
                adapter.startRefresh(srl);
            }
        });
        // hide the floating button while scrolling down, show it while scrolling up
        config.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The button is looked up from the root view because it belongs to the layout that
                // holds this fragment, not to this fragment's own view.
                FloatingActionButton button = recyclerView.getRootView().findViewById(R.id.floatingActionButtonOffers);
                // A positive dy means scrolling down. The isShown checks avoid calling hide or
                // show again on a button that is already in that state.
                if (dy > 0 && button.isShown()) {
                    button.hide();
                } else if (dy < 0 && !button.isShown()) {
                    button.show();
                }
            }
        });
        // The type comes from getType, so a subclass that overrides it gets the same screen with a
        // different offer list.
        adapter = new TradeOfferAdapter(getContext(), getHolder(), null, getType());
        config.setAdapter(adapter);
        return config.getBaseView();
    }

    /**
     * Overridable hook; this class always asks for LATEST offers.
     */
    protected TradeOfferAdapter.TradeOfferType getType() {
        return TradeOfferAdapter.TradeOfferType.LATEST;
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
    public void onDestroyView() {
        // Drops the adapter along with the view; the next onCreateContentView builds a new one.
        adapter = null;
        super.onDestroyView();
    }
}
