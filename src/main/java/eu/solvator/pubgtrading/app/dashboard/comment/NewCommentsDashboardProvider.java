/*
 * Dashboard source that sums new comments across the user's trade offers and turns the total into
 * at most one comment card. Without a stored session id it answers at once with no items.
 * Otherwise a network job fetches the offers, adds up their new-comment counts in onResult, and
 * hands the callback either an empty list or a single CommentItemInfo. A failed fetch delivers an
 * empty list together with the exception.
 */
package eu.solvator.pubgtrading.app.dashboard.comment;

import android.content.Context;

import eu.solvator.pubgtrading.app.AppData;
import eu.solvator.pubgtrading.app.utils.NetworkJobs;
import eu.solvator.pubgtrading.app.utils.offers.TradeOffer;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferRepository;
import eu.solvator.utils.callback.Callback;
import eu.solvator.utils.thread.job.network.ContextNetworkWork;
import eu.solvator.utils.ui.container.adapter.dashboard.AsyncItemsGetter;
import eu.solvator.utils.ui.container.adapter.dashboard.ItemInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.json.JSONException;

public class NewCommentsDashboardProvider extends AsyncItemsGetter {

  @Override
  protected void loadItems(Context context, Callback<Collection<? extends ItemInfo>> callback) {
    String sessionId = AppData.GETTER.get().getLastSessionId();
    // A null or empty session id is treated as no session and skips the network request entirely.
    if (sessionId == null || sessionId.isEmpty()) {
      callback.onResult(Collections.<ItemInfo>emptyList(), null);
      return;
    }

    NetworkJobs.fetch(new NewCommentsJob(context, callback));
  }


  private static class NewCommentsJob extends ContextNetworkWork {

    private final Callback<Collection<? extends ItemInfo>> callback;

    public NewCommentsJob(Context context, Callback<Collection<? extends ItemInfo>> callback) {
      super(context);
      this.callback = callback;
    }

    public ArrayList<TradeOffer> fetchTradeOffers() throws IOException, JSONException {
      return TradeOfferRepository.getNewCommentsOffers();
    }

    /**
     * Offers with 2, 0 and 3 new comments give a total of 5, which yields one card showing the
     * plural text for 5.
     */
    public void deliverCommentItems(ArrayList<TradeOffer> tradeOffers) {
      int newCommentsCount = 0;
      for (TradeOffer tradeOffer : tradeOffers)
        newCommentsCount += tradeOffer.getNewComments();

      // A zero total gives an empty list, so no comment card appears rather than one reading zero.
      callback.onResult(
        newCommentsCount == 0 ? new ArrayList<ItemInfo>() : Collections.<ItemInfo>singletonList(new CommentItemInfo(newCommentsCount)),
        null
      );
    }

    @Override
    public Object doWork() throws IOException, JSONException {
      return fetchTradeOffers();
    }

    @Override
    public void onResult(Object result) {
      // The unchecked cast holds because doWork always returns the list produced by
      // fetchTradeOffers.
      deliverCommentItems(((ArrayList<TradeOffer>) result));
    }

    @Override
    public void onException(Throwable thr) {

      callback.onResult(Collections.<ItemInfo>emptyList(), thr);
    }
  }
}
