/*
 * Loads the user's favorite trade offers in pages of 10 for an AutoLoadAdapter. For each page,
 * loadPage builds a LoadTradeOffersTask that asks the repository for favorites starting at page
 * times 10, appends them through the editor and reports whether more pages may follow. Only the
 * first page shows progress through the LoadingHolder. On errors a toast is shown and loading
 * stops.
 */
package eu.solvator.pubgtrading.app.tradeoffers.favorite;

import android.content.Context;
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

public class TradeOffersAdapter extends AutoLoadAdapter {

    /**
     * The loading view shown while the first page loads; later pages use the loading item instead.
     */
    private final LoadingHolder holder;

    public TradeOffersAdapter(Context context, LoadingHolder holder) {
        super(context);
        this.holder = holder;
    }

    @Override
    protected CustomItem createLoadingItem() {
        // The row shown at the end of the list while the next page loads.
        return new LayoutItem(R.layout.item_loading_text, new CardViewWrapper());
    }

    /**
     * Page 0 passes the holder so the whole screen shows progress; later pages pass null and rely
     * on the loading item.
     */
    @Override
    protected void loadPage(int pageNumber, final ArrayEditAdapter.Editor<CustomItem> updateCallback,
                            ResultCallback<Boolean> loadingCallback) {
        // create load task
        LoadTradeOffersTask loadTradeOffersTask = new LoadTradeOffersTask(getContext(), pageNumber,
                updateCallback, loadingCallback);
        // load page with progress
        NetworkJobs.fetchWithProgress(pageNumber == 0 ? holder : null, loadTradeOffersTask);
    }

    /**
     * Static nested class, so it keeps only the editor and callback it is given and no reference
     * to the adapter.
     */
    private static class LoadTradeOffersTask extends ContextNetworkWork<Context, ArrayList<TradeOffer>> {

        private final int page;
        private final ArrayEditAdapter.Editor<CustomItem> callback;
        private final ResultCallback<Boolean> listener;

        public LoadTradeOffersTask(Context ctx, int page, ArrayEditAdapter.Editor<CustomItem> callback,
                                   ResultCallback<Boolean> listener) {
            super(ctx);
            this.page = page;
            this.callback = callback;
            this.listener = listener;
        }

        @Override
        public ArrayList<TradeOffer> doWork() throws IOException, JSONException {
            // The repository takes an offset, not a page number: for example, page 2 asks for
            // offers starting at "20".
            return TradeOfferRepository.getFavoriteOffers(String.valueOf(page * 10));
        }

        @Override
        public void onResult(Context ctx, ArrayList<TradeOffer> result) {
            // add items
            callback.addAll(result);
            // A full page of 10 means more may follow; a short page, such as 7 offers, reports
            // false and stops further loading.
            listener.onCompleted(result.size() == 10, null);
        }

        @Override
        public void onException(Context ctx, Throwable error) {

            // loading exception - show toast
            Toast.makeText(ctx, R.string.toast_tradeoffers_loading_failed,
                    Toast.LENGTH_LONG).show();
            // The error is passed on with false, so the adapter stops loading more pages.
            listener.onCompleted(false, error);
        }
    }
}
