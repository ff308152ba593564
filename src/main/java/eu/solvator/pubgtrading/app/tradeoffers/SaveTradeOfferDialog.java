/*
 * Saves a trade offer over the network while a NetworkJobDialog is shown. The static show method
 * creates the dialog, gives it the offer and shows it. getJob then hands the dialog a
 * SaveOfferTask. The task calls offer.save, shows a success or failure toast and passes the result
 * back to the dialog through a weak reference.
 */
package eu.solvator.pubgtrading.app.tradeoffers;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.utils.dialog.NetworkJobDialog;
import eu.solvator.pubgtrading.app.utils.offers.TradeOffer;
import eu.solvator.utils.thread.job.network.NetworkJob;
import eu.solvator.utils.thread.job.network.ContextNetworkWork;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;

public class SaveTradeOfferDialog extends NetworkJobDialog {

    /**
     * Must be set before the job starts, because getJob passes it to the task.
     */
    private TradeOffer offer;

    public static void show(FragmentManager fm, TradeOffer offer) {
        SaveTradeOfferDialog dialog = new SaveTradeOfferDialog();
        dialog.setOffer(offer);
        dialog.showIn(fm);
    }

    public void setOffer(TradeOffer offer) {
        this.offer = offer;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.tradeoffers_dialog_saving_offer);
    }

    @Override
    protected NetworkJob.NetworkJobCallback getJob() {
        // The dialog is held weakly so a running task does not keep a dismissed dialog alive.
        return new SaveOfferTask(getContext(), new WeakReference<>(this), offer);
    }

    /**
     * Static nested class, so it holds no hidden reference to the dialog; it reaches the dialog
     * only through fragmentRef.
     */
    private static class SaveOfferTask extends ContextNetworkWork<Context, Boolean> {
        private WeakReference<SaveTradeOfferDialog> fragmentRef;
        private TradeOffer offer;

        public SaveOfferTask(Context context, WeakReference<SaveTradeOfferDialog> fragmentRef, TradeOffer offer) {
            super(context);
            this.fragmentRef = fragmentRef;
            this.offer = offer;
        }

        @Override
        public Boolean doWork() throws IOException, JSONException {
            // Only the string "0" from save counts as success; any other value, null included,
            // gives false.
            return "0".equals(offer.save());
        }

        @Override
        public void onResult(Boolean success) {
            if (success) {
                // offer saved - show toast
                Toast.makeText(getContext(), R.string.toast_tradeoffer_saving_success, Toast.LENGTH_LONG).show();
            } else {
                // offer saving failed - show toast
                Toast.makeText(getContext(), R.string.toast_tradeoffer_saving_failed, Toast.LENGTH_LONG).show();
            }
            // Hands the result back to the dialog through the weak reference, after the toast.
            deliver(fragmentRef, success);
        }

        @Override
        public void onException(Throwable error) {

            // offer saving exception - show toast
            Toast.makeText(getContext(), R.string.toast_tradeoffer_saving_failed, Toast.LENGTH_LONG).show();
            // An exception is reported to the dialog as a plain failure, the same as a non-"0"
            // reply.
            deliver(fragmentRef, false);
        }
    }
}
