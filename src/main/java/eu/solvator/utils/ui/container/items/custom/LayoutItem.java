/*
 * Shows a fixed layout resource with the given wrappers around it, looking the same at every
 * position.
 */
package eu.solvator.utils.ui.container.items.custom;

import android.content.Context;

/**
 * An item that only shows a fixed layout, such as a loading row.
 */
public class LayoutItem extends CustomItem {

    private final int layoutRes;
    private final CustomItemWrapper[] wrappers;

    public LayoutItem(int layoutRes, CustomItemWrapper... wrappers) {
        this.layoutRes = layoutRes;
        // With no wrappers passed, varargs gives an empty array and the layout is not wrapped.
        this.wrappers = wrappers;
    }

    /**
     * Binding leaves the inflated view unchanged.
     */
    @Override
    protected void onBindViewHolder(ViewHolder holder, int position) {
    }

    @Override
    public int getLayoutResId(Context context) {
        return layoutRes;
    }

    @Override
    protected CustomItemWrapper[] getWrappers(Context context) {
        return wrappers;
    }
}
