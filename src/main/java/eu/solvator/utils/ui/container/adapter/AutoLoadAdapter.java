package eu.solvator.utils.ui.container.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.utils.callback.ResultCallback;
import eu.solvator.utils.ui.container.items.custom.CardViewWrapper;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.items.custom.LayoutItem;

/**
 * Loads its items page by page: a loading row ends the list, and when that row is shown the next
 * page is loaded.
 */
public abstract class AutoLoadAdapter extends CustomItemAdapter<CustomItem> {

    private CustomItem loadingItem;
    private int nextPage;
    private boolean loading;
    /** Counts reloads, so a page that was still loading during a reload is dropped. */
    private int generation;

    public AutoLoadAdapter(Context context) {
        super(context);
        reload();
    }

    protected CustomItem createLoadingItem() {
        return new LayoutItem(R.layout.utils_item_loading, CardViewWrapper.WRAPPER);
    }

    /**
     * Adds the page's items to the editor, then reports through the callback whether more pages
     * follow; false also after a failure.
     */
    protected abstract void loadPage(int page, ArrayEditAdapter.Editor<CustomItem> editor, ResultCallback<Boolean> callback);

    /**
     * Starts again from the first page.
     */
    public void reload() {
        generation++;
        nextPage = 0;
        loading = false;
        loadingItem = createLoadingItem();
        edit().clear().add(loadingItem).apply(CalculatingMode.NO_ANIMATIONS);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (getItem(position) == loadingItem && !loading) loadNextPage();
    }

    private void loadNextPage() {
        loading = true;
        final int loadGeneration = generation;
        final ArrayEditAdapter.Editor<CustomItem> editor = edit();
        editor.items.remove(loadingItem);
        loadPage(nextPage, editor, new ResultCallback<Boolean>() {
            @Override
            public void onCompleted(Boolean morePages, Throwable error) {
                if (loadGeneration != generation) return;
                loading = false;
                nextPage++;
                // A new loading row is bound as a new row, so it loads the next page even when
                // the short page left it on screen.
                if (morePages != null && morePages) editor.add(loadingItem = createLoadingItem());
                editor.apply();
            }
        });
    }
}
