/*
 * A serializable list row for an offer's item card. It shows two item pickers, for offered and
 * wanted items, each with a price total, and the poster's description when there is one. The
 * setters for the item lists also recompute the matching total, so onBindViewHolder only formats
 * numbers that are already summed. Tapping a picked item sends ACTION_SHOW_DIALOG carrying that
 * item, and TradeOfferDetailsActivity opens TradeOfferDetailsDialog for it.
 */
package eu.solvator.pubgtrading.app.tradeoffers.details;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import eu.solvator.java.utils.TextUtils;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.tradeoffers.ItemPickerView;
import eu.solvator.pubgtrading.app.utils.CurrencyFormat;
import eu.solvator.pubgtrading.app.utils.wrapper.InventoryItem;
import eu.solvator.utils.HtmlFormatter;
import eu.solvator.utils.ui.container.items.custom.CardViewWrapper;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.items.custom.CustomItemWrapper;

import java.io.Serializable;
import java.util.ArrayList;

public class TradeOfferDetailsCustomItem extends CustomItem implements Serializable {
    private ArrayList<InventoryItem> offerInventoryItems;
    private ArrayList<InventoryItem> wantInventoryItems;
    private String text;
    /**
     * These totals are kept in step with the two lists by their setters. Each stays 0.0 until its
     * list is set.
     */
    private double offerPrice;
    private double wantPrice;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ArrayList<InventoryItem> getOfferInventoryItems() {
        return offerInventoryItems;
    }

    public void setOfferInventoryItems(ArrayList<InventoryItem> offerInventoryItems) {
        this.offerInventoryItems = offerInventoryItems;
        // The total restarts at zero and then adds each item's parsed price. For example, prices
        // "1.50" and "2.25" give 3.75.
        this.offerPrice = 0.0;
        for (InventoryItem inventoryItem : offerInventoryItems) {
            offerPrice += TextUtils.parseDouble(inventoryItem.getPrice());
        }
    }

    public ArrayList<InventoryItem> getWantInventoryItems() {
        return wantInventoryItems;
    }

    public void setWantInventoryItems(ArrayList<InventoryItem> wantInventoryItems) {
        this.wantInventoryItems = wantInventoryItems;
        // Same running sum as on the offer side, for the wanted items.
        this.wantPrice = 0.0;
        for (InventoryItem inventoryItem : wantInventoryItems) {
            wantPrice += TextUtils.parseDouble(inventoryItem.getPrice());
        }
    }

    @Override protected void onBindViewHolder(final ViewHolder holder, int layoutResId) {
        final ItemPickerView offerPicker = holder.itemView.findViewById(R.id.offerPicker);
        // The picker is cleared before adding, because a recycled view may still hold another
        // row's items.
        offerPicker.edit().clear().addItems(offerInventoryItems).refresh();
        offerPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is looked up in the picker's adapter when the click happens, so it is
                // whatever sits at that position at that moment.
                InventoryItem inventoryItem = (InventoryItem) offerPicker.getAdapter().getItem(position);
                LocalBroadcastManager.getInstance(holder.context).sendBroadcast(new Intent("eu.solvator.pubgtrading.ACTION_SHOW_DIALOG")
                        .putExtra("INVENTORY_ITEM", inventoryItem));
            }
        });
        TextView offerTextView = holder.itemView.findViewById(R.id.textViewOffer);
        // The double total is turned into a string before formatting, for example 3.75 becomes
        // "3.75".
        offerTextView.setText(HtmlFormatter.format(holder.context, R.string.tradeoffers_offer_price, CurrencyFormat.formatPrice(String.valueOf(offerPrice))));
        final ItemPickerView wantPicker = holder.itemView.findViewById(R.id.wantPicker);
        wantPicker.edit().clear().addItems(wantInventoryItems).refresh();
        wantPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InventoryItem inventoryItem = (InventoryItem) wantPicker.getAdapter().getItem(position);
                LocalBroadcastManager.getInstance(holder.context).sendBroadcast(new Intent("eu.solvator.pubgtrading.ACTION_SHOW_DIALOG")
                        .putExtra("INVENTORY_ITEM", inventoryItem));
            }
        });
        TextView wantTextView = holder.itemView.findViewById(R.id.textViewWant);
        wantTextView.setText(HtmlFormatter.format(holder.context, R.string.tradeoffers_want_price, CurrencyFormat.formatPrice(String.valueOf(wantPrice))));
        TextView descriptionLabelTextView = holder.itemView.findViewById(R.id.textView);
        TextView userDescriptionTextView = holder.itemView.findViewById(R.id.textViewDescription);
        // Blank or whitespace-only text hides both the label and the description. Visibility is
        // set both ways because views are reused between rows.
        if (text == null || text.trim().isEmpty()) {
            descriptionLabelTextView.setVisibility(View.GONE);
            userDescriptionTextView.setVisibility(View.GONE);
        } else {
            descriptionLabelTextView.setVisibility(View.VISIBLE);
            userDescriptionTextView.setVisibility(View.VISIBLE);
        }
        userDescriptionTextView.setText(text);
    }

    @Override public int getLayoutResId(Context context) {
        return R.layout.item_tradeoffer_details;
    }

    @Override protected CustomItemWrapper[] getWrappers(Context context) {
        return CardViewWrapper.WRAPPER;
    }
}
