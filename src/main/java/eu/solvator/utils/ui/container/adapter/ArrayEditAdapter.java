package eu.solvator.utils.ui.container.adapter;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter over a list that is changed through an Editor: the editor works on a copy and apply
 * puts the copy in place and tells the RecyclerView what changed.
 */
public abstract class ArrayEditAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public enum CalculatingMode {
        /** Redraws the whole list. */
        NO_ANIMATIONS,
        /** Matches old and new items by equals and animates the difference. */
        ANIMATIONS
    }

    private final Context context;
    private List<T> items = new ArrayList<>();

    public ArrayEditAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Editor<T> edit() {
        return new Editor<>(this, new ArrayList<>(items));
    }

    private void apply(final List<T> newItems, CalculatingMode mode) {
        final List<T> oldItems = items;
        items = newItems;
        if (mode == CalculatingMode.NO_ANIMATIONS) {
            notifyDataSetChanged();
            return;
        }
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return oldItems.get(oldPosition).equals(newItems.get(newPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                // An equal but different object may carry new data, so only the same object is
                // left unbound.
                return oldItems.get(oldPosition) == newItems.get(newPosition);
            }
        }).dispatchUpdatesTo(this);
    }

    public static class Editor<T> {

        private final ArrayEditAdapter<T> adapter;
        final List<T> items;

        Editor(ArrayEditAdapter<T> adapter, List<T> items) {
            this.adapter = adapter;
            this.items = items;
        }

        public Editor<T> clear() {
            items.clear();
            return this;
        }

        public Editor<T> add(T item) {
            items.add(item);
            return this;
        }

        public Editor<T> addAll(Collection<? extends T> newItems) {
            items.addAll(newItems);
            return this;
        }

        public void apply() {
            apply(CalculatingMode.ANIMATIONS);
        }

        public void apply(CalculatingMode mode) {
            adapter.apply(new ArrayList<>(items), mode);
        }
    }
}
