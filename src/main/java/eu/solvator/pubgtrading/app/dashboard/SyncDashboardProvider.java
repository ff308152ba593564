/*
 * Dashboard source that shows no cards of its own but makes sure currency rates are loaded. If
 * rates are missing, it queues a network job that loads them. Otherwise it answers at once. Either
 * way the callback gets an empty item list, and a failed job passes its exception along with that
 * list.
 */
package eu.solvator.pubgtrading.app.dashboard;

import android.content.Context;

import eu.solvator.pubgtrading.app.utils.CurrencyFormat;
import eu.solvator.pubgtrading.app.utils.NetworkJobs;
import eu.solvator.utils.callback.Callback;
import eu.solvator.utils.thread.job.network.ContextNetworkWork;
import eu.solvator.utils.ui.container.adapter.dashboard.AsyncItemsGetter;
import eu.solvator.utils.ui.container.adapter.dashboard.ItemInfo;

import java.util.Collection;
import java.util.Collections;

public class SyncDashboardProvider extends AsyncItemsGetter {

  @Override
  protected void loadItems(Context context, Callback<Collection<? extends ItemInfo>> callback) {
    // When rates already exist, no network work is done and the empty result is delivered right
    // away on the caller's path.
    if (!CurrencyFormat.hasRates()) {
      NetworkJobs.fetch(new SyncJob(context, callback));
    } else callback.onResult(Collections.<ItemInfo>emptyList(), null);
  }

  private static class SyncJob extends ContextNetworkWork<Context, Object> {
    private final Callback<Collection<? extends ItemInfo>> callback;

    public SyncJob(Context context, Callback<Collection<? extends ItemInfo>> callback) {
      super(context);
      this.callback = callback;
    }

    @Override
    public Object doWork() {
      // The job runs only for this side effect, so doWork returns null and onResult ignores it.
      CurrencyFormat.loadRates();
      return null;
    }

    @Override
    public void onResult(Object o) {
      callback.onResult(Collections.<ItemInfo>emptyList(), null);
    }

    @Override
    public void onException(Throwable thr) {

      // The error is passed on with an empty list, so a failed sync adds no card but still ends
      // this source's load.
      callback.onResult(Collections.<ItemInfo>emptyList(), thr);
    }
  }
}
