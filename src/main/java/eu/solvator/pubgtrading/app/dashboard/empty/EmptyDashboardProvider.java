/*
 * Synchronous dashboard source that returns the same one-element collection holding the welcome
 * card on every call. The collection is created once per provider instance.
 */
package eu.solvator.pubgtrading.app.dashboard.empty;

import android.content.Context;

import eu.solvator.utils.ui.container.adapter.dashboard.ItemInfo;
import eu.solvator.utils.ui.container.adapter.dashboard.ItemsGetter;

import java.util.Collection;
import java.util.Collections;

public class EmptyDashboardProvider implements ItemsGetter {

  private final Collection<? extends ItemInfo> items = Collections.singleton(new EmptyWelcomeItemInfo());

  @Override
  public Collection<? extends ItemInfo> getItems(Context context) {
    return items;
  }
}
