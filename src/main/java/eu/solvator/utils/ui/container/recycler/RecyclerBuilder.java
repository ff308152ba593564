/*
 * Collects options in the builder, then inflate creates the utils_recycler layout, inside a
 * content layout when one is set, and hands its views to RecyclerConfig. RecyclerConfig applies
 * the options when it is built, and is then used to set the adapter, listeners and empty text. It
 * keeps the empty text in step with the adapter by observing its data changes.
 */
package eu.solvator.utils.ui.container.recycler;

import android.app.Activity;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.utils.ui.container.recycler.utils.click.RecyclerItemClickListener;
import eu.solvator.utils.ui.container.swipe.SwipeRefreshWrapper;

/**
 * Builds a list screen: a RecyclerView, optionally with swipe to refresh, an empty text and a
 * floating button, optionally inside a content layout.
 */
public class RecyclerBuilder {

    private boolean swipeRefresh;
    private boolean floatingButton;
    /**
     * 0 means no content layout: the list layout itself becomes the base view.
     */
    private int contentLayoutId;

    public static RecyclerBuilder create() {
        return new RecyclerBuilder();
    }

    public RecyclerBuilder withSwipeRefresh() {
        swipeRefresh = true;
        return this;
    }

    public RecyclerBuilder showFloatingButton() {
        floatingButton = true;
        return this;
    }

    /**
     * The layout shown around the list; the list is put into its ViewGroup R.id.recycler_content.
     */
    public RecyclerBuilder setContentLayoutId(int contentLayoutId) {
        this.contentLayoutId = contentLayoutId;
        return this;
    }

    public RecyclerConfig inflate(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        View baseView;
        View recyclerLayout;
        if (contentLayoutId != 0) {
            baseView = inflater.inflate(contentLayoutId, container, attachToRoot);
            // With attachToRoot true, inflate returns the recycler_content ViewGroup rather than
            // the list layout's root. RecyclerConfig still finds the list views because it
            // searches below that group.
            recyclerLayout = inflater.inflate(R.layout.utils_recycler, (ViewGroup) baseView.findViewById(R.id.recycler_content), true);
        } else {
            // When attachToRoot is true, inflate returns the container, so the container becomes
            // both the base view and the view searched for the list views.
            baseView = recyclerLayout = inflater.inflate(R.layout.utils_recycler, container, attachToRoot);
        }
        return new RecyclerConfig(baseView, recyclerLayout, swipeRefresh, floatingButton);
    }

    /**
     * Inflates the list and makes it the activity's content view.
     */
    public RecyclerConfig on(Activity activity) {
        // No parent is given, so the layout gets its params from setContentView.
        RecyclerConfig config = inflate(activity.getLayoutInflater(), null, false);
        activity.setContentView(config.getBaseView());
        return config;
    }

    public static class RecyclerConfig {

        private final View baseView;
        private final RecyclerView recyclerView;
        private final SwipeRefreshLayout swipeRefreshLayout;
        private final TextView emptyTextView;
        private final FloatingActionButton floatingButton;
        private RecyclerView.Adapter adapter;
        private boolean showEmptyText;

        /**
         * Only the callbacks that can change the item count are handled; range changes and moves
         * leave the count as it was.
         */
        private final RecyclerView.AdapterDataObserver emptyObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyText();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyText();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyText();
            }
        };

        /**
         * The list layout must contain all four ids, or the calls below fail on a null view.
         */
        RecyclerConfig(View baseView, View recyclerLayout, boolean swipeRefresh, boolean showFloatingButton) {
            this.baseView = baseView;
            this.recyclerView = recyclerLayout.findViewById(R.id.utils_recycler_view);
            this.swipeRefreshLayout = recyclerLayout.findViewById(R.id.utils_swipe_refresh);
            this.emptyTextView = recyclerLayout.findViewById(R.id.utils_empty_text);
            this.floatingButton = recyclerLayout.findViewById(R.id.utils_floating_button);

            // The default is a vertical list; setLayoutManager replaces it.
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            // A disabled SwipeRefreshLayout ignores the pull gesture while still holding the list.
            swipeRefreshLayout.setEnabled(swipeRefresh);
            floatingButton.setVisibility(showFloatingButton ? View.VISIBLE : View.GONE);
        }

        public RecyclerConfig setLayoutManager(RecyclerView.LayoutManager layoutManager) {
            recyclerView.setLayoutManager(layoutManager);
            return this;
        }

        public RecyclerConfig setAdapter(RecyclerView.Adapter adapter) {
            // Detaches the observer from the previous adapter, so its changes no longer toggle the
            // empty text. The new adapter must not be null.
            if (this.adapter != null) this.adapter.unregisterAdapterDataObserver(emptyObserver);
            this.adapter = adapter;
            adapter.registerAdapterDataObserver(emptyObserver);
            recyclerView.setAdapter(adapter);
            // Registering an observer does not call it, so the current count is applied here.
            updateEmptyText();
            return this;
        }

        /**
         * The text shown while the adapter has no items.
         */
        public RecyclerConfig setEmptyText(int textResId) {
            // Until this is called, showEmptyText stays false and the empty text is never shown,
            // whatever the adapter holds.
            emptyTextView.setText(textResId);
            showEmptyText = true;
            updateEmptyText();
            return this;
        }

        public RecyclerConfig setItemClickListener(RecyclerItemClickListener listener) {
            // Each call adds another touch listener; earlier ones keep receiving events.
            recyclerView.addOnItemTouchListener(listener);
            return this;
        }

        public RecyclerConfig setFloatingButtonClickListener(View.OnClickListener listener) {
            floatingButton.setOnClickListener(listener);
            return this;
        }

        public RecyclerConfig setOnRefreshListener(SwipeRefreshWrapper.OnRefreshListener listener) {
            SwipeRefreshWrapper.setOnRefreshListener(swipeRefreshLayout, listener);
            return this;
        }

        public View getBaseView() {
            return baseView;
        }

        public RecyclerView getRecyclerView() {
            return recyclerView;
        }

        private void updateEmptyText() {
            // Example: after setEmptyText and an adapter with 0 items, the text is visible;
            // inserting 3 items calls onItemRangeInserted, and the count of 3 hides it.
            boolean empty = showEmptyText && adapter != null && adapter.getItemCount() == 0;
            emptyTextView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }
}
