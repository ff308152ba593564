package eu.solvator.utils.ui.container.swipe;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Hands the SwipeRefreshLayout to its refresh listener, so the listener can end the refresh.
 */
public class SwipeRefreshWrapper {

    public interface OnRefreshListener {
        void onRefresh(SwipeRefreshLayout layout);
    }

    public static void setOnRefreshListener(final SwipeRefreshLayout layout, final OnRefreshListener listener) {
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(layout);
            }
        });
    }
}
