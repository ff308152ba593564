package eu.solvator.pubgtrading.app.tradeoffers;

import android.content.Context;
import android.widget.Toast;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.utils.NetworkJobs;
import eu.solvator.pubgtrading.app.utils.wrapper.InventoryItem;
import eu.solvator.pubgtrading.app.utils.wrapper.Market;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketListing;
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

/**
 * The items a trade offer can want: the market search of one game, page by page, as inventory
 * items, after the two special items.
 */
public class InventoryAdapter extends AutoLoadAdapter {

    private final LoadingHolder holder;
    private String searchQuery = "";
    private String appId = "";

    public InventoryAdapter(Context context, LoadingHolder holder) {
        super(context);
        this.holder = holder;
    }

    @Override
    protected CustomItem createLoadingItem() {
        return new LayoutItem(R.layout.item_loading_text, new CardViewWrapper());
    }

    public void setSearch(String query, String appId) {
        this.searchQuery = query;
        this.appId = appId;
        reload();
    }

    @Override
    protected void loadPage(int page, ArrayEditAdapter.Editor<CustomItem> editor, ResultCallback<Boolean> callback) {
        NetworkJobs.fetchWithProgress(page == 0 ? holder : null,
                new ItemsPageLoader(getContext(), page, editor, callback, searchQuery, appId));
    }

    private static class ItemsPageLoader extends ContextNetworkWork<Context, MarketPage> {

        private int page;
        private ArrayEditAdapter.Editor<CustomItem> editor;
        private ResultCallback<Boolean> callback;
        private String searchQuery;
        private String appId;

        public ItemsPageLoader(Context context, int page, ArrayEditAdapter.Editor<CustomItem> editor,
                               ResultCallback<Boolean> callback, String searchQuery, String appId) {
            super(context);
            this.page = page;
            this.editor = editor;
            this.callback = callback;
            this.searchQuery = searchQuery;
            this.appId = appId;
        }

        @Override
        public MarketPage doWork() throws IOException, JSONException {
            return Market.search(page, searchQuery, appId, Market.SortMode.DEFAULT);
        }

        @Override
        public void onResult(Context context, MarketPage result) {
            if (page == 0)
                editor.add(InventoryItem.ANYTHING).add(InventoryItem.KEYS);
            for (MarketListing listing : result.getItems()) {
                InventoryItem item = new InventoryItem();
                // the market hash name names the wanted item
                item.setId(listing.getName());
                item.setAppId(appId);
                item.setMarketHashName(listing.getName());
                // the picker adds its own size suffix to the icon
                item.setIconUrl(listing.getBitmapUrl().replace("/62fx62f", ""));
                item.setUrl(listing.getUrl());
                item.setColor(listing.getColor());
                item.setPrice(listing.getPrice());
                editor.add(item);
            }
            callback.onCompleted(result.getItems().size() + result.getSkippedCount() == 50, null);
        }

        @Override
        public void onException(Context context, Throwable error) {
            if (error instanceof HttpStatusException && ((HttpStatusException) error).getStatusCode() == 429)
                Toast.makeText(context, R.string.toast_too_many_requests, Toast.LENGTH_LONG).show();
            else Toast.makeText(context, R.string.toast_listing_loading_failed, Toast.LENGTH_LONG).show();
            callback.onCompleted(false, error);
        }
    }
}
