/*
 * A grid of inventory items that shows its own adapter's list and is filled through a chainable
 * editor. Each constructor sets 100 dp auto-fit columns and attaches a new InventoryAdapter2. The
 * editor and the getters cast the adapter back to that type, so they expect it to stay in place.
 * The grid measures itself at full content height and can be told to ignore touches.
 */
package eu.solvator.pubgtrading.app.tradeoffers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.GridView;

import eu.solvator.pubgtrading.app.utils.wrapper.InventoryItem;
import eu.solvator.utils.ui.view.DimenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Zoznam predmetov na vymenu
 */
public class ItemPickerView extends GridView {

    private boolean touchable = true;

    public ItemPickerView(Context context) {
        super(context);
        init(context);
    }

    public ItemPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ItemPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setColumnWidth((int) DimenUtils.dpToPx(context, 100));
        setNumColumns(AUTO_FIT);
        setGravity(Gravity.CENTER_HORIZONTAL);

        setAdapter(new InventoryAdapter2(context));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with the largest AT_MOST height makes the grid report the height of all its
        // rows instead of scrolling within a bounded height, so it can sit inside a scrolling
        // parent.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Drops every touch while untouchable, and any press that starts on empty space outside a
        // cell; returning false for ACTION_DOWN means the grid receives none of that gesture's
        // later events.
        return touchable && ((event.getAction() != MotionEvent.ACTION_DOWN) ||
                (this.pointToPosition((int) event.getX(), (int) event.getY()) != GridView.INVALID_POSITION)) &&
                super.onTouchEvent(event);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setSize(int itemWidthDp) {
        // The column width needs pixels, while the adapter is given the size in dp.
        setColumnWidth((int) DimenUtils.dpToPx(this.getContext(), itemWidthDp));
        ((InventoryAdapter2) getAdapter()).setItemSize(itemWidthDp);
    }

    public ArrayList<InventoryItem> getInventoryItems() {
        return ((InventoryAdapter2) getAdapter()).getItems();
    }

    public ItemPickerEditor edit() {
        return new ItemPickerEditor(this);
    }

    /**
     * Edits change the adapter's list at once, but the grid is not redrawn until refresh() is
     * called.
     */
    public static class ItemPickerEditor {

        private InventoryAdapter2 adapter;
        private ItemPickerView view;

        public ItemPickerEditor(ItemPickerView view) {
            this.view = view;
            this.adapter = ((InventoryAdapter2) view.getAdapter());
        }

        public ItemPickerEditor clear() {
            adapter.getItems().clear();
            return this;
        }

        public ItemPickerEditor addItem(InventoryItem item) {
            adapter.getItems().add(item);
            return this;
        }

        public ItemPickerEditor addItems(List<InventoryItem> items) {
            adapter.getItems().addAll(items);
            return this;
        }

        public ItemPickerEditor removeItem(InventoryItem item) {
            adapter.getItems().remove(item);
            return this;
        }

        public void refresh() {
            adapter.notifyDataSetChanged();
            view.invalidateViews();
        }
    }
}
