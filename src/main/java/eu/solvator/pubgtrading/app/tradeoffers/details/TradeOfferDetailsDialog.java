/*
 * A dialog fragment that shows one inventory item's name, plus its price and float when present,
 * and a market button for items that have one. The item is set before show. After the fragment is
 * recreated, onCreate reads the item back from the saved state, before onCreateDialog builds the
 * view from it.
 */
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

public class TradeOfferDetailsDialog extends AppCompatDialogFragment {

    private InventoryItem item;

    public static void showDialog(FragmentManager fragmentManager, InventoryItem item) {
        TradeOfferDetailsDialog dialog = new TradeOfferDetailsDialog();
        dialog.setItem(item);
        // A fixed tag identifies this fragment in the fragment manager.
        dialog.show(fragmentManager, "eu.solvator.pubgtrading.app.tradeoffers.details.TradeOfferDetailsDialogFragment");
    }

    public void setItem(InventoryItem item) {
        this.item = item;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the setter has not been called, so the item comes only from the saved
        // bundle.
        if (savedInstanceState != null) {
            this.item = (InventoryItem) savedInstanceState.getSerializable("INVENTORY_ITEM");
        }
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), getTheme());

        // Inflated with a null parent because AlertDialog supplies the container through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_inventory_item, null);
        ((TextView)view.findViewById(R.id.textViewName)).setText(item.getMarketHashName());
        // A null or empty price hides the price line instead of formatting nothing.
        if (item.getPrice() == null || item.getPrice().isEmpty()) {
            view.findViewById(R.id.textViewPrice).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.textViewPrice)).setText(CurrencyFormat.formatPrice(item.getPrice()));
        }
        // A present float is parsed with Float.parseFloat to fill the bar, so it must be a number
        // string such as "0.153". A null or empty float hides both the text and the bar.
        if (item.getItemFloat() == null || item.getItemFloat().isEmpty()) {
            view.findViewById(R.id.textViewFloat).setVisibility(View.GONE);
            view.findViewById(R.id.floatView).setVisibility(View.GONE);
        } else {
            ((TextView)view.findViewById(R.id.textViewFloat)).setText(item.getItemFloat());
            ((ItemFloatView)view.findViewById(R.id.floatView)).setItemFloat(Float.parseFloat(item.getItemFloat()));
        }
        builder.setView(view);

        // An app id of "-1" gets no market or cancel button.
        if (!"-1".equals(item.getAppId())) {
            builder.setPositiveButton(R.string.menu_show_market, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    // Opens the market listing with the item's url, market hash name and color.
                    MarketListingActivity.start(getContext(), item.getUrl(), item.getMarketHashName(), item.getColor());
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
        }

        return builder.create();
    }

    /**
     * Saved here so onCreate can restore the item.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("INVENTORY_ITEM", item);
        super.onSaveInstanceState(outState);
    }
}
