/*
 * Shows a list dialog of actions for one TradeOfferUser: send a trade offer, view the inventory,
 * open the profile URL, or open the in-app profile screen. show creates the fragment and sets the
 * user before committing it. The user is saved in onSaveInstanceState and read back in onCreate,
 * so a recreated dialog still has it. The labels depend on the user and the host activity, and the
 * click handler maps the chosen label back to its action.
 */
package eu.solvator.pubgtrading.app.tradeoffers.profile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.tradeoffers.profile.intents.InventoryViewIntent;
import eu.solvator.pubgtrading.app.tradeoffers.profile.intents.ProfileIntent;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferUser;

import java.util.ArrayList;

public class ProfileActionsDialog extends AppCompatDialogFragment {

    /**
     * Must be set before onCreateDialog runs, either through setUser from show or through the
     * restore in onCreate.
     */
    private TradeOfferUser user;

    public static void show(FragmentManager fragmentManager, TradeOfferUser user) {
        ProfileActionsDialog fragment = new ProfileActionsDialog();
        fragment.setUser(user);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(fragment, "eu.solvator.pubgtrading.app.tradeoffers.profile.ProfileActionsDialogFragment");
        // commit() adds the dialog under a fixed tag.
        transaction.commit();
    }

    public void setUser(TradeOfferUser user) {
        this.user = user;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, show is not called again, so the saved user is the only source of this
        // field.
        if (savedInstanceState != null)
            user = (TradeOfferUser) savedInstanceState.getSerializable("TRADEOFFER_USER");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final CharSequence SEND_TRADE_OFFER = getString(R.string.tradeoffers_user_send_tradeoffer);
        final CharSequence VIEW_INVENTORY   = getString(R.string.tradeoffers_user_view_inventory);
        final CharSequence VIEW_PROFILE     = getString(R.string.tradeoffers_user_view_profile);
        final CharSequence VIEW_APP_PROFILE = getString(R.string.tradeoffers_user_view_app_profile);

        final ArrayList<CharSequence> labels = new ArrayList<>();

        // The send option appears only when the user has a non-null, non-empty trade URL.
        if (user.getTradeUrl() != null && !user.getTradeUrl().isEmpty())
            labels.add(SEND_TRADE_OFFER);

        labels.add(VIEW_INVENTORY);
        labels.add(VIEW_PROFILE);

        // The in-app profile entry is left out when the host activity is exactly ProfileActivity.
        if (getActivity().getClass() != ProfileActivity.class)
            labels.add(VIEW_APP_PROFILE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), getTheme());
        builder.setItems(labels.toArray(new CharSequence[labels.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // The index refers to the labels list, which may omit entries, so the action is
                // found by comparing label text. For example, without a trade URL, index 0 is
                // VIEW_INVENTORY.
                final CharSequence chosen = labels.get(i);

                // The trade URL and the profile URL are opened with an ACTION_VIEW intent, while
                // inventory and app profile go through the app's own intent helpers with the user
                // id.
                if (chosen.equals(SEND_TRADE_OFFER))
                    startActivity(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(user.getTradeUrl())));
                else if (chosen.equals(VIEW_INVENTORY))
                    InventoryViewIntent.start(getContext(), user.getId());
                else if (chosen.equals(VIEW_PROFILE))
                    startActivity(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(user.getUrl())));
                else if (chosen.equals(VIEW_APP_PROFILE))
                    ProfileIntent.start(getContext(), user.getId());
            }
        });

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the user so onCreate can restore it when the dialog is recreated.
        outState.putSerializable("TRADEOFFER_USER", user);
        super.onSaveInstanceState(outState);
    }

}
