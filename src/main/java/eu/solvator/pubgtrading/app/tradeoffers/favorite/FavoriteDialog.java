/*
 * Adds a trade offer to the user's favorites or removes it, while a NetworkJobDialog is shown.
 * show sets the offer id and its current favorite state before showing the dialog. The
 * FavoriteTask calls the repository, shows a toast and, on success, sends a local broadcast that
 * FavoritesFragment listens for. The result then goes back to the dialog through a weak reference.
 */
package eu.solvator.pubgtrading.app.tradeoffers.favorite;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.utils.dialog.NetworkJobDialog;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferRepository;
import eu.solvator.utils.thread.job.network.NetworkJob;
import eu.solvator.utils.thread.job.network.ContextNetworkWork;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class FavoriteDialog extends NetworkJobDialog {

    private String offerId;
    /**
     * The offer's current state: true means it is a favorite now, so the dialog removes it; false
     * means it adds it.
     */
    private boolean favorite;

    public static void show(FragmentManager fm, String offerId, boolean favorite) {
        FavoriteDialog dialog = new FavoriteDialog();
        dialog.setOfferId(offerId);
        dialog.setFavorite(favorite);
        dialog.showIn(fm);
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    protected CharSequence getTitle() {
        // The title follows the same rule: favorite true gives the remove text, false gives the
        // add text.
        return getString(favorite ? R.string.tradeoffers_dialog_favorite_offer_remove : R.string.tradeoffers_dialog_favorite_offer_add);
    }

    @Override
    protected NetworkJob.NetworkJobCallback getJob() {
        // The id and state are copied into the task, so it does not read the dialog's fields while
        // it runs.
        return new FavoriteTask(getContext(), new WeakReference<>(this), offerId, favorite);
    }

    private static class FavoriteTask extends ContextNetworkWork<Context, Boolean> {

        private WeakReference<FavoriteDialog> fragmentRef;
        private String offerId;
        private boolean favorite;

        public FavoriteTask(Context context, WeakReference<FavoriteDialog> fragmentRef, String offerId, boolean favorite) {
            super(context);
            this.fragmentRef = fragmentRef;
            this.offerId = offerId;
            this.favorite = favorite;
        }

        @Override
        public Boolean doWork() throws IOException {
            // For example, favorite true calls removeFavoriteOffer(offerId) and favorite false
            // calls addFavoriteOffer(offerId); the repository's Boolean is the success flag.
            return favorite ? TradeOfferRepository.removeFavoriteOffer(offerId) : TradeOfferRepository.addFavoriteOffer(offerId);
        }

        @Override
        public void onResult(Boolean success) {
            if (success) {
                // offer favorite state changed - show toast
                Toast.makeText(getContext(), favorite ? R.string.toast_tradeoffer_favorite_remove_success :
                        R.string.toast_tradeoffer_favorite_add_success, Toast.LENGTH_LONG).show();
                // broadcast changes
                Intent intent = new Intent();
                // These action strings must match the ones FavoritesFragment registers for, or it
                // will not reload.
                intent.setAction(favorite ? "eu.solvator.pubgtrading.ACTION_TRADEOFFER_FAVORITE_REMOVED" :
                        "eu.solvator.pubgtrading.ACTION_TRADEOFFER_FAVORITE_ADDED");
                // The offer id goes along under EXTRA_TRADEOFFER_ID for any receiver that wants to
                // know which offer changed.
                intent.putExtra("EXTRA_TRADEOFFER_ID", offerId);
                // LocalBroadcastManager delivers only to receivers in this app's process.
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            } else {
                // offer favorite state change failed - show toast
                Toast.makeText(getContext(), favorite ? R.string.toast_tradeoffer_favorite_remove_failed :
                        R.string.toast_tradeoffer_favorite_add_failed, Toast.LENGTH_LONG).show();
            }
            // The result is passed back in both branches, after the toast and any broadcast.
            deliver(fragmentRef, success);
        }

        @Override
        public void onException(Throwable error) {

            // offer favorite state change exception - show toast
            Toast.makeText(getContext(), favorite ? R.string.toast_tradeoffer_favorite_remove_failed :
                    R.string.toast_tradeoffer_favorite_add_failed, Toast.LENGTH_LONG).show();
            // An exception is reported like a failed change, and no broadcast is sent.
            deliver(fragmentRef, false);
        }
    }
}
