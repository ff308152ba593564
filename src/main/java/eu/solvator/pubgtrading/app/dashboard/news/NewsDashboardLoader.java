/*
 * Supplies the news cards for the dashboard. loadItems hands a NewsFetchTask to NetworkJobs. The
 * task's doWork downloads one JSON object and turns each of its values into a NewsItemInfo. The
 * result is then passed to the caller's callback: the list with a null error on success, or an
 * empty list with the error on failure. The callback is the only state the task keeps.
 */
package eu.solvator.pubgtrading.app.dashboard.news;

import android.content.Context;

import eu.solvator.pubgtrading.app.utils.NetworkJobs;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferSession;
import eu.solvator.utils.callback.Callback;
import eu.solvator.utils.thread.job.network.ContextNetworkWork;
import eu.solvator.utils.ui.container.adapter.dashboard.ItemInfo;
import eu.solvator.utils.ui.container.adapter.dashboard.AsyncItemsGetter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDashboardLoader extends AsyncItemsGetter {

    @Override
    protected void loadItems(Context context, Callback<Collection<? extends ItemInfo>> callback) {
        NetworkJobs.fetch(new NewsFetchTask(context, callback));
    }

    private static class NewsFetchTask extends ContextNetworkWork {

        private final Callback<Collection<? extends ItemInfo>> callback;

        public NewsFetchTask(Context context, Callback<Collection<? extends ItemInfo>> callback) {
            super(context);
            this.callback = callback;
        }

        @Override
        public ArrayList<NewsItemInfo> doWork() throws IOException, JSONException {
            ArrayList<NewsItemInfo> news = new ArrayList<>();

            // Only the values of the top-level object are read, so the key names never reach the
            // UI. Every value must be an object with "title" and "text", or getJSONObject or
            // getString throws and onException runs.
            JSONObject root = new JSONObject(TradeOfferSession.connect("https://backend.example/pubgtrading/api/2/getDashboardNews.php").execute().body());
            Iterator<String> newsIt = root.keys();
            while (newsIt.hasNext()) {
                JSONObject newsInfo = root.getJSONObject(newsIt.next());
                // A JSON null for "url" becomes a Java null, which NewsItemInfo treats as a card
                // that cannot be clicked.
                news.add(new NewsItemInfo(newsInfo.getString("title"), newsInfo.getString("text"), newsInfo.isNull("url") ? null : newsInfo.getString("url")));
            }

            return news;
        }

        @Override
        public void onResult(Object result) {
            // The cast holds because doWork always returns an ArrayList of NewsItemInfo.
            deliverNews((ArrayList<NewsItemInfo>) result);
        }

        public void deliverNews(ArrayList<NewsItemInfo> result) {
            callback.onResult(result, null);
        }

        @Override
        public void onException(Throwable error) {

            // A failed fetch still calls back, with an empty list, so the caller gets both a
            // usable collection and the cause.
            callback.onResult(Collections.<ItemInfo>emptyList(), error);
        }

    }

}
