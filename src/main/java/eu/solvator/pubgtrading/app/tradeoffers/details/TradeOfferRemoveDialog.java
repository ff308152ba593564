/*
 * A progress dialog that runs RemoveTask to delete one offer through TradeOfferRepository.
 * showDialog sets offerId before showIn because getJob reads it. On success the task shows a toast
 * and sends ACTION_PROFILE_UPDATE_CONTENT so that listening screens reload; a false result or an
 * exception shows a failure toast. Every path passes a Boolean to NetworkJobDialog.deliver, and it
 * is true only on success.
 */
package eu.solvator.pubgtrading.app.tradeoffers.details;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.utils.dialog.NetworkJobDialog;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferRepository;
import eu.solvator.utils.thread.job.network.ContextNetworkWork;
import eu.solvator.utils.thread.job.network.NetworkJob;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class TradeOfferRemoveDialog extends NetworkJobDialog {

    private String offerId;

    public static void showDialog(FragmentManager fragmentManager, String offerId) {
        TradeOfferRemoveDialog dialog = new TradeOfferRemoveDialog();
        dialog.setOfferId(offerId);
        dialog.showIn(fragmentManager);
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.tradeoffers_dialog_removing_offer);
    }

    @Override protected NetworkJob.NetworkJobCallback getJob() {
        return new RemoveTask(getContext(), new WeakReference<>(this), offerId);
    }

    private static class RemoveTask extends ContextNetworkWork<Context, Boolean> {

        /**
         * The reference is weak so the task does not keep the dialog alive. deliver takes the
         * reference itself.
         */
        private WeakReference<TradeOfferRemoveDialog> dialogRef;
        private String offerId;

        public RemoveTask(Context context, WeakReference<TradeOfferRemoveDialog> dialogRef, String offerId) {
            super(context);
            this.dialogRef = dialogRef;
            this.offerId = offerId;
        }

        @Override public Boolean doWork() throws IOException {

            return TradeOfferRepository.removeOffer(offerId);
        }

        /**
         * A false result from the repository counts as failure, and then no update broadcast is
         * sent.
         */
        @Override public void onResult(Boolean result) {
            if (result) {
                Toast.makeText(getContext(), R.string.toast_tradeoffer_remove_success, Toast.LENGTH_LONG).show();
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("eu.solvator.pubgtrading.ACTION_PROFILE_UPDATE_CONTENT"));
            } else {
                Toast.makeText(getContext(), R.string.toast_tradeoffer_remove_failed, Toast.LENGTH_LONG).show();
            }
            NetworkJobDialog.deliver(dialogRef, result);
        }

        /**
         * An exception delivers false, the same value as a repository failure, so a caller cannot
         * tell the two apart.
         */
        @Override public void onException(Throwable t) {
            Toast.makeText(getContext(), R.string.toast_tradeoffer_remove_failed, Toast.LENGTH_LONG).show();
            NetworkJobDialog.deliver(dialogRef, false);
        }
    }
}
