/*
 * Feeds a paged, auto-loading list with market search results. setFilter stores the query, app id
 * and sort mode and reloads the list; each loadPage call then hands a MarketPageLoader to
 * NetworkJobs, whose doWork fetches the page and whose onResult or onException answers. The loader
 * appends the page's items through the editor and reports back through the callback, which is how
 * the base adapter gets its Boolean result. Only the first page is tied to the loading holder, so
 * later pages load without it.
 */
package eu.solvator.pubgtrading.app.market;

import android.content.Context;
import android.widget.Toast;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.utils.NetworkJobs;
import eu.solvator.pubgtrading.app.utils.wrapper.Market;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketPage;
import eu.solvator.utils.callback.ResultCallback;
import eu.solvator.utils.thread.job.network.ContextNetworkWork;
import eu.solvator.utils.ui.container.adapter.ArrayEditAdapter;
import eu.solvator.utils.ui.container.adapter.AutoLoadAdapter;
import eu.solvator.utils.ui.container.items.custom.CardViewWrapper;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.items.custom.LayoutItem;
import eu.solvator.utils.ui.view.holder.loading.LoadingHolder;

import java.io.IOException;

import org.json.JSONException;
import org.jsoup.HttpStatusException;

public class MarketAdapter extends AutoLoadAdapter {

    /**
     * Handed to the network job for page 0 only; later pages pass null instead.
     */
    private final LoadingHolder loadingHolder;
    private String searchQuery = "";
    private String appId = "";
    private Market.SortMode sortMode = Market.SortMode.DEFAULT;

    public MarketAdapter(Context context, LoadingHolder loadingHolder) {
        super(context);
        this.loadingHolder = loadingHolder;
    }

    @Override
    protected CustomItem createLoadingItem() {
        return new LayoutItem(R.layout.item_loading_text, new CardViewWrapper());
    }

    /**
     * Reloads on every call, even when none of the three values changed.
     */
    public void setFilter(String query, String appId, Market.SortMode sortMode) {
        searchQuery = query;
        this.appId = appId;
        this.sortMode = sortMode;
        reload();
    }

    @Override
    protected void loadPage(final int page, final ArrayEditAdapter.Editor<CustomItem> editor, final ResultCallback<Boolean> callback) {
        // The filter values are copied into the loader when the page is requested, so a later
        // setFilter does not alter a request already running.
        NetworkJobs.fetchWithProgress(page == 0 ? loadingHolder : null,
                new MarketPageLoader(getContext(), page, editor, callback, searchQuery, appId, sortMode));
    }

    private static class MarketPageLoader extends ContextNetworkWork {


        /**
         * Snapshot of the adapter's filter, fixed for the lifetime of this one page request.
         */
        private int page;
        private ArrayEditAdapter.Editor<CustomItem> editor;
        private ResultCallback<Boolean> callback;
        private String searchQuery = "";
        private String appId = "";
        private Market.SortMode sortMode = Market.SortMode.DEFAULT;

        @Override
        public void onResult(Context context, Object result) {
            handleResult(context, (MarketPage) result);
        }

        @Override
        public Object doWork() throws IOException, JSONException {
            return fetchPage();
        }

        public MarketPageLoader(Context context, int page,
                                ArrayEditAdapter.Editor<CustomItem> editor, ResultCallback<Boolean> callback,
                                String searchQuery, String appId, Market.SortMode sortMode) {
            super(context);
            this.page = page;
            this.editor = editor;
            this.callback = callback;
            this.searchQuery = searchQuery;
            this.appId = appId;
            this.sortMode = sortMode;
        }

        public MarketPage fetchPage() throws IOException, JSONException {
            return Market.search(page, searchQuery, appId, sortMode);
        }

        public void handleResult(Context context, MarketPage result) {
            editor.addAll(result.getItems());
            // Reports true only when shown plus skipped items add up to exactly 50: 45 items with
            // 5 skipped gives true, 30 items with 0 skipped gives false.
            callback.onCompleted(result.getItems().size() + result.getSkippedCount() == 50, null);
        }

        @Override
        public void onException(Context context, Throwable error) {

            // HTTP 429 gets its own message; every other failure, parse errors included, gets the
            // generic one, and both then report false together with the error.
            if (error instanceof HttpStatusException && ((HttpStatusException) error).getStatusCode() == 429)
                Toast.makeText(context, R.string.toast_too_many_requests, Toast.LENGTH_LONG).show();
            else Toast.makeText(context, R.string.toast_listing_loading_failed, Toast.LENGTH_LONG).show();
            callback.onCompleted(false, error);
        }

    }

}
