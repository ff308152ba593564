package eu.solvator.utils.ui.container.adapter.dashboard;

import android.support.v7.widget.RecyclerView;

/**
 * A dashboard item that can be swiped away.
 */
public interface SwipeableItem {

    /**
     * ItemTouchHelper direction flags the item may be swiped in.
     */
    int getSwipeDirections(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

    void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);
}
