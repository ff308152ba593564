package eu.solvator.pubgtrading.app.tradeoffers.details;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.widget.TextView;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.inventory.ItemFloatView;
import eu.solvator.pubgtrading.app.market.MarketListingActivity;
import eu.solvator.pubgtrading.app.utils.CurrencyFormat;
import eu.solvator.pubgtrading.app.utils.wrapper.InventoryItem;

/**
 * Shows one inventory item with price, float and an optional market link.
 */
public class TradeOfferDetailsDialog extends AppCompatDialogFragment {

    private InventoryItem item;

    public static void showDialog(FragmentManager fragmentManager, InventoryItem item) {
        TradeOfferDetailsDialog dialog = new TradeOfferDetailsDialog();
        dialog.setItem(item);
        dialog.a(fragmentManager, "eu.solvator.pubgtrading.app.tradeoffers.details.TradeOfferDetailsDialogFragment");
    }

    public void setItem(InventoryItem item) {
        this.item = item;
    }

    /**
     * Restores the item after recreation, since setItem was only called on the first instance.
     */
    @Override public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (savedInstanceState != null) {
            this.item = (InventoryItem) savedInstanceState.getSerializable("INVENTORY_ITEM");
        }
    }

    @Override public Dialog c(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(n(), c());

        View view = o().getLayoutInflater().inflate(R.layout.dialog_inventory_item, null);
        ((TextView)view.findViewById(R.id.textViewName)).setText(item.getName());
        // A null or empty price hides the price row instead of formatting it.
        if (item.getPrice() == null || item.getPrice().isEmpty()) {
            view.findViewById(R.id.textViewPrice).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.textViewPrice)).setText(CurrencyFormat.formatPrice(item.getPrice()));
        }
        // Float text must parse as a float when present; an empty value hides both the text and
        // the gauge.
        if (item.getFloatValue() == null || item.getFloatValue().isEmpty()) {
            view.findViewById(R.id.textViewFloat).setVisibility(View.GONE);
            view.findViewById(R.id.floatView).setVisibility(View.GONE);
        } else {
            ((TextView)view.findViewById(R.id.textViewFloat)).setText(item.getFloatValue());
            ((ItemFloatView)view.findViewById(R.id.floatView)).setItemFloat(Float.parseFloat(item.getFloatValue()));
        }
        builder.b(view);

        // A market id of "-1" gets no market or cancel button.
        if (!"-1".equals(item.getMarketId())) {
            builder.a(R.string.menu_show_market, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    MarketListingActivity.start(n(), item.getMarketHashName(), item.getName(), item.getIconUrl());
                }
            });
            builder.b(android.R.string.cancel, null);
        }

        return builder.b();
    }

    /**
     * Saved here so the restore in the create step finds the item.
     */
    @Override public void e(Bundle outState) {
        outState.putSerializable("INVENTORY_ITEM", item);
        super.e(outState);
    }
}
