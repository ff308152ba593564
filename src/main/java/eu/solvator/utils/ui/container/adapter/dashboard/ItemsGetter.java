package eu.solvator.utils.ui.container.adapter.dashboard;

import android.content.Context;

import java.util.Collection;

/**
 * A provider of dashboard items.
 */
public interface ItemsGetter {

    Collection<? extends ItemInfo> getItems(Context context);
}
