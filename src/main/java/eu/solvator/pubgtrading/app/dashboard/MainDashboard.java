/*
 * Builds the main dashboard by giving the shared dashboard fragment five item sources: favorites,
 * new-comment counts, the welcome card, a background rates sync and news. The options menu passes
 * straight to the superclass.
 */
package eu.solvator.pubgtrading.app.dashboard;

import android.view.Menu;
import android.view.MenuInflater;

import eu.solvator.pubgtrading.app.dashboard.comment.NewCommentsDashboardProvider;
import eu.solvator.pubgtrading.app.dashboard.empty.EmptyDashboardProvider;
import eu.solvator.pubgtrading.app.dashboard.favorite.FavoriteItemsAdapter;
import eu.solvator.pubgtrading.app.dashboard.news.NewsDashboardLoader;

public class MainDashboard extends eu.solvator.utils.ui.container.adapter.dashboard.DashboardFragment {

  /**
   * The order of the sources here is only the order they are handed over. Where each card appears
   * is up to the base fragment, which can use each item's priority.
   */
  public MainDashboard() {
    super(
      new FavoriteItemsAdapter(),
      new NewCommentsDashboardProvider(),
      new EmptyDashboardProvider(),
      new SyncDashboardProvider(),
      new NewsDashboardLoader()
    );
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }
}
