package eu.solvator.pubgtrading.app.tradeoffers;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Toast;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.utils.NetworkJobs;
import eu.solvator.pubgtrading.app.utils.offers.TradeOffer;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferRepository;
import eu.solvator.utils.callback.ResultCallback;
import eu.solvator.utils.thread.job.network.ContextNetworkWork;
import eu.solvator.utils.ui.container.adapter.ArrayEditAdapter;
import eu.solvator.utils.ui.container.adapter.AutoLoadAdapter;
import eu.solvator.utils.ui.container.items.custom.CardViewWrapper;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.items.custom.LayoutItem;
import eu.solvator.utils.ui.view.holder.loading.LoadingHolder;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Pages of 10 trade offers, the latest ones or all of them, optionally filtered by a search text.
 */
public class TradeOfferAdapter extends AutoLoadAdapter {

    public enum TradeOfferType {
        LATEST,
        DEFAULT
    }

    private final LoadingHolder holder;
    private final String search;
    private final TradeOfferType type;
    private SwipeRefreshLayout refreshLayout;

    public TradeOfferAdapter(Context context, LoadingHolder holder, String search, TradeOfferType type) {
        super(context);
        this.holder = holder;
        this.search = search;
        this.type = type;
    }

    /**
     * Reloads from the first page and stops the layout's refresh indicator when that page is in.
     */
    public void startRefresh(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        reload();
    }

    @Override
    protected CustomItem createLoadingItem() {
        return new LayoutItem(R.layout.item_loading_text, new CardViewWrapper());
    }

    @Override
    protected void loadPage(int pageNumber, final ArrayEditAdapter.Editor<CustomItem> editor,
                            ResultCallback<Boolean> loadingCallback) {
        // a swipe refresh shows its own indicator instead of the holder
        NetworkJobs.fetchWithProgress(pageNumber == 0 && refreshLayout == null ? holder : null,
                new LoadTradeOffersTask(getContext(), pageNumber, search, type, refreshLayout, editor, loadingCallback));
        refreshLayout = null;
    }

    private static class LoadTradeOffersTask extends ContextNetworkWork<Context, ArrayList<TradeOffer>> {

        private final int page;
        private final String search;
        private final TradeOfferType type;
        private final SwipeRefreshLayout refreshLayout;
        private final ArrayEditAdapter.Editor<CustomItem> editor;
        private final ResultCallback<Boolean> listener;

        public LoadTradeOffersTask(Context ctx, int page, String search, TradeOfferType type, SwipeRefreshLayout refreshLayout,
                                   ArrayEditAdapter.Editor<CustomItem> editor, ResultCallback<Boolean> listener) {
            super(ctx);
            this.page = page;
            this.search = search;
            this.type = type;
            this.refreshLayout = refreshLayout;
            this.editor = editor;
            this.listener = listener;
        }

        @Override
        public ArrayList<TradeOffer> doWork() throws IOException, JSONException {
            String offset = String.valueOf(page * 10);
            if (type == TradeOfferType.LATEST)
                return TradeOfferRepository.getLatestOffers(offset, search);
            return TradeOfferRepository.getOffers(offset, search);
        }

        @Override
        public void onResult(Context ctx, ArrayList<TradeOffer> result) {
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
            editor.addAll(result);
            listener.onCompleted(result.size() == 10, null);
        }

        @Override
        public void onException(Context ctx, Throwable error) {
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
            Toast.makeText(ctx, R.string.toast_tradeoffers_loading_failed,
                    Toast.LENGTH_LONG).show();
            listener.onCompleted(false, error);
        }
    }
}
