/*
 * Shows a progress dialog while a background job asks TradeOfferRepository to bump one offer, then
 * reports the outcome. showDialog sets offerId before showIn because getJob reads it when it
 * builds BumpTask. The task shows a success or failure toast and passes the Boolean result to
 * NetworkJobDialog.deliver through a weak reference to the dialog.
 */
package eu.solvator.pubgtrading.app.tradeoffers.details;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.utils.dialog.NetworkJobDialog;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferRepository;
import eu.solvator.utils.thread.job.network.ContextNetworkWork;
import eu.solvator.utils.thread.job.network.NetworkJob;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class TradeOfferBumpDialog extends NetworkJobDialog {

    private String offerId;

    public static void showDialog(FragmentManager fragmentManager, String offerId) {
        TradeOfferBumpDialog dialog = new TradeOfferBumpDialog();
        dialog.setOfferId(offerId);
        dialog.showIn(fragmentManager);
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.tradeoffers_dialog_bumping_offer);
    }

    @Override protected NetworkJob.NetworkJobCallback getJob() {
        return new BumpTask(getContext(), new WeakReference<>(this), offerId);
    }

    private static class BumpTask extends ContextNetworkWork<Context, Boolean> {

        /**
         * The reference is weak so the running task does not keep the dialog alive. deliver takes
         * the reference itself, not the dialog.
         */
        private WeakReference<TradeOfferBumpDialog> dialogRef;
        private String offerId;

        public BumpTask(Context context, WeakReference<TradeOfferBumpDialog> dialogRef, String offerId) {
            super(context);
            this.dialogRef = dialogRef;
            this.offerId = offerId;
        }

        @Override public Boolean doWork() throws IOException {

            return TradeOfferRepository.bumpOffer(offerId);
        }

        /**
         * A false result from the repository counts as failure: it gets the failure toast and is
         * delivered as false.
         */
        @Override public void onResult(Boolean result) {
            if (result) {
                Toast.makeText(getContext(), R.string.toast_tradeoffer_bumping_success, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), R.string.toast_tradeoffer_bumping_failed, Toast.LENGTH_LONG).show();
            }
            NetworkJobDialog.deliver(dialogRef, result);
        }

        /**
         * Any exception from doWork, such as an IOException, gets the same failure toast and
         * delivers false. Callers therefore see one failure value for both cases.
         */
        @Override public void onException(Throwable t) {
            Toast.makeText(getContext(), R.string.toast_tradeoffer_bumping_failed, Toast.LENGTH_LONG).show();
            NetworkJobDialog.deliver(dialogRef, false);
        }
    }
}
