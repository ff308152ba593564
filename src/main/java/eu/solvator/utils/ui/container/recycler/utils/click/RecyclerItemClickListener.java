/*
 * Detects single taps during the RecyclerView's intercept step and reports the row under the tap
 * together with its adapter position.
 */
package eu.solvator.utils.ui.container.recycler.utils.click;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports taps on the rows of a RecyclerView. The touch is not consumed, so click listeners
 * inside the rows still work.
 */
public abstract class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;

    public abstract void onClick(View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        // Created on the first event, since it needs a context, which comes from the RecyclerView.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Makes the detector return true only on the up event that ends a tap, so down
                    // events, scrolls and flings report nothing.
                    return true;
                }
            });
        }
        View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
        // A tap on padding or between rows finds no child and reports nothing. The position can be
        // RecyclerView.NO_POSITION when the row's adapter position is not known.
        if (gestureDetector.onTouchEvent(event) && child != null) {
            onClick(child, recyclerView.getChildAdapterPosition(child));
        }
        return false;
    }

    /**
     * Never receives events, because onInterceptTouchEvent always returns false.
     */
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
