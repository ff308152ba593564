/*
 * Shows a titled list dialog for one favorite market item and starts the action picked from it.
 * show stores the item in the fragment arguments. onCreateDialog reads it back from there, so the
 * dialog can still be rebuilt after the fragment is recreated. Position 0 of the item-actions
 * array opens price alerts, position 1 opens the market listing, and any other position does
 * nothing.
 */
package eu.solvator.pubgtrading.app.dashboard.favorite;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.dashboard.favorite.launcher.PriceAlertLauncher;
import eu.solvator.pubgtrading.app.market.MarketListingActivity;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketItem;
import eu.solvator.utils.BundleBuilder;

public class FavoriteItemSelectActionDialogFragment extends AppCompatDialogFragment {

    /**
     * The item must be Serializable, since it is stored through putSerializable; the tag is the
     * fixed string the fragment manager uses to identify this dialog.
     */
    public static void show(FragmentManager fragmentManager, MarketItem marketItem) {
        FavoriteItemSelectActionDialogFragment dialog = new FavoriteItemSelectActionDialogFragment();
        Bundle args = new BundleBuilder()
                .putSerializable("EXTRA_MARKET_ITEM", marketItem)
                .build();
        dialog.setArguments(args);
        dialog.show(fragmentManager, "eu.solvator.pubgtrading.app.dashboard.favorite.FavoriteItemSelectActionDialogFragment.FRAGMENT_TAG");
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments always come from show; a fragment created any other way would have no
        // arguments here.
        final MarketItem item = (MarketItem) getArguments().getSerializable("EXTRA_MARKET_ITEM");
        return new AlertDialog.Builder(getContext(), getTheme())
                .setTitle(item.getName())
                .setItems(R.array.favorite_item_actions, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        Context context = getContext();
                        // The case numbers are positions in R.array.favorite_item_actions, so
                        // reordering that array changes which action each entry starts.
                        switch (which) {
                            case 0: // price notifications
                                PriceAlertLauncher.launch(getContext(), item);
                                break;
                            case 1: // market listing
                                MarketListingActivity.start(context, item.getUrl(), item.getName(), item.getColor());
                                break;
                        }
                    }
                })
                .create();
    }

}
