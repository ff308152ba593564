package eu.solvator.pubgtrading.app.tradeoffers.profile;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.utils.dialog.NetworkJobDialog;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferApi;
import eu.solvator.utils.thread.job.network.ContextNetworkWork;
import eu.solvator.utils.thread.job.network.NetworkJob;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Progress dialog that saves the user's trade offer URL and delivers true or false to the host's
 * DialogCallback.
 */
public class SaveTradeOfferUrlDialogFragment extends NetworkJobDialog {

    private String url;

    public static void show(String url, FragmentManager fragmentManager) {
        SaveTradeOfferUrlDialogFragment dialog = new SaveTradeOfferUrlDialogFragment();
        dialog.setUrl(url);
        dialog.showIn(fragmentManager);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.tradeoffers_dialog_saving_url);
    }

    @Override
    protected NetworkJob.NetworkJobCallback getJob() {
        return new SaveUrlTask(getContext(), new WeakReference<>(this), url);
    }

    private static class SaveUrlTask extends ContextNetworkWork<Context, Boolean> {

        private WeakReference<SaveTradeOfferUrlDialogFragment> dialogRef;
        private String url;

        public SaveUrlTask(Context context, WeakReference<SaveTradeOfferUrlDialogFragment> dialogRef, String url) {
            super(context);
            this.dialogRef = dialogRef;
            this.url = url;
        }

        @Override
        public Boolean doWork() throws IOException {
            return TradeOfferApi.saveTradeUrl(url);
        }

        @Override
        public void onResult(Boolean result) {
            if (result) {
                Toast.makeText(getContext(), R.string.toast_tradeoffer_url_saving_success, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), R.string.toast_tradeoffer_url_saving_failed, Toast.LENGTH_LONG).show();
            }
            NetworkJobDialog.deliver(dialogRef, result);
        }

        @Override
        public void onException(Throwable t) {
            Toast.makeText(getContext(), R.string.toast_tradeoffer_url_saving_failed, Toast.LENGTH_LONG).show();
            NetworkJobDialog.deliver(dialogRef, false);
        }
    }
}
