package eu.solvator.utils.ui.container.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import eu.solvator.utils.ui.container.items.custom.CustomItem;

/**
 * Shows CustomItems; each item builds and binds its own view.
 */
public class CustomItemAdapter<T extends CustomItem> extends ArrayEditAdapter<T> {

    /** For each view type, an item that builds views of that type. */
    private final SparseArray<CustomItem> typeItems = new SparseArray<>();

    public CustomItemAdapter(Context context) {
        super(context);
    }

    /**
     * Items with the same layout share a view type, so their views are recycled among themselves.
     */
    protected int getViewType(int position) {
        return getItem(position).getLayoutResId(getContext());
    }

    @Override
    public int getItemViewType(int position) {
        int type = getViewType(position);
        typeItems.put(type, getItem(position));
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return typeItems.get(viewType).createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        getItem(position).bindTo((CustomItem.ViewHolder) holder, position);
    }
}
