package eu.solvator.utils.ui.container.items.custom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

/**
 * One row of a list: its layout, the wrappers put around that layout (for example a card) and how
 * it is bound. Items are Serializable, so they may travel in Intents and saved state.
 */
public abstract class CustomItem implements Serializable {

    protected abstract void onBindViewHolder(ViewHolder holder, int position);

    public abstract int getLayoutResId(Context context);

    protected abstract CustomItemWrapper[] getWrappers(Context context);

    /**
     * Inflates the item layout and wraps it with each wrapper in turn; the returned holder is the
     * outermost one, which the RecyclerView keeps.
     */
    public ViewHolder createViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(getLayoutResId(context), parent, false));
        for (CustomItemWrapper wrapper : getWrappers(context)) {
            ViewHolder outer = wrapper.wrap(holder, parent);
            holder.parent = outer;
            outer.child = holder;
            holder = outer;
        }
        return holder;
    }

    /**
     * Binds the item to the innermost holder of the given outermost holder.
     */
    public void bindTo(ViewHolder topHolder, int position) {
        ViewHolder holder = topHolder;
        while (holder.child != null) holder = holder.child;
        onBindViewHolder(holder, position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final Context context;
        private ViewHolder parent;
        private ViewHolder child;

        public ViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
        }

        /**
         * The outermost holder, whose view is the whole row (the card when wrapped in one).
         */
        public ViewHolder getTopParentHolder() {
            ViewHolder holder = this;
            while (holder.parent != null) holder = holder.parent;
            return holder;
        }
    }
}
