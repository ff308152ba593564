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

/**
 * The second tab: all trade offers, like LatestTradeOffersFragment.
 */
public class TradeOfferListFragment extends LoadingFragment {

    private TradeOfferAdapter adapter;

    public TradeOfferListFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerConfig config = RecyclerBuilder.create()
                .withSwipeRefresh().inflate(inflater, container, false)
                .setItemClickListener(new RecyclerItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        if (position != RecyclerView.NO_POSITION && adapter.getItemCount() > position) {
                            CustomItem item = adapter.getItem(position);
                            if (item instanceof TradeOffer) {
                                TradeOfferDetailsIntents.start(getContext(), ((TradeOffer) item).getId());
                            }
                        }
                    }
                });
        config.setOnRefreshListener(new SwipeRefreshWrapper.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayout srl) {
                adapter.startRefresh(srl);
            }
        });
        config.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                FloatingActionButton button = (FloatingActionButton) recyclerView.getRootView().findViewById(R.id.floatingActionButtonOffers);
                if (dy > 0 && button.isShown()) {
                    button.hide();
                } else if (dy < 0 && !button.isShown()) {
                    button.show();
                }
            }
        });
        adapter = new TradeOfferAdapter(getContext(), getHolder(), null, TradeOfferAdapter.TradeOfferType.DEFAULT);
        config.setAdapter(adapter);
        return config.getBaseView();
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
        adapter = null;
        super.onDestroyView();
    }
}
