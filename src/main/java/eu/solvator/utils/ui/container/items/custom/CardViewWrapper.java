/*
 * Puts an item's inflated view inside a card inflated from utils_card_view and returns a fresh
 * holder for the card, which createViewHolder then links as the outer holder.
 */
package eu.solvator.utils.ui.container.items.custom;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import eu.solvator.pubgtrading.app.R;

/**
 * Wraps the item's view in a CardView.
 */
public class CardViewWrapper extends CustomItemWrapper {

    public static final CustomItemWrapper[] WRAPPER = {new CardViewWrapper()};

    @Override
    public CustomItem.ViewHolder wrap(CustomItem.ViewHolder inner, ViewGroup parent) {
        // The parent supplies layout params only; the card is not attached, because the
        // RecyclerView adds the row itself.
        ViewGroup card = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.utils_card_view, parent, false);
        card.addView(inner.itemView);
        return new CustomItem.ViewHolder(card);
    }
}
