package eu.solvator.utils.ui.container.adapter.dashboard;

import android.content.Context;

import eu.solvator.utils.callback.Callback;

import java.util.Collection;
import java.util.Collections;

/**
 * A provider whose items are loaded in the background and delivered through the callback;
 * getItems gives the items shown until then.
 */
public abstract class AsyncItemsGetter implements ItemsGetter {

    @Override
    public Collection<? extends ItemInfo> getItems(Context context) {
        return Collections.emptyList();
    }

    protected abstract void loadItems(Context context, Callback<Collection<? extends ItemInfo>> callback);
}
