/*
 * A progress dialog that saves one referral code. showDialog creates the dialog with the code and
 * shows it, and getJob supplies a SaveCodeJob that calls ReferralCodeApi.saveCode off the dialog.
 * A response of "0" shows a success toast and broadcasts REFRESH so ReferralCodeFragment reloads.
 * "-1" reports that the code exists, while any other response, or an exception, shows a general
 * failure toast. The outcome is then delivered to the dialog through a weak reference.
 */
package eu.solvator.pubgtrading.app.referralcode;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.utils.dialog.NetworkJobDialog;
import eu.solvator.utils.thread.job.network.ContextNetworkWork;
import eu.solvator.utils.thread.job.network.NetworkJob;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class ReferralCodeSaveDialog extends NetworkJobDialog {
	
	private String code;
	
	public static void showDialog(FragmentManager fragmentManager, String code) {
		ReferralCodeSaveDialog dialog = new ReferralCodeSaveDialog();
		dialog.setCode(code);
		dialog.showIn(fragmentManager);
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	@Override
	protected CharSequence getTitle() {
		return getString(R.string.referral_dialog_saving_code);
	}
	
	@Override
	protected NetworkJob.NetworkJobCallback getJob() {
		// The job holds the dialog only weakly, so it does not keep a dismissed dialog alive.
		return new SaveCodeJob(getContext(), new WeakReference<>(this), this.code);
	}
	
	private static class SaveCodeJob extends ContextNetworkWork<Context, String> {
		
		private String code;
		private WeakReference<ReferralCodeSaveDialog> dialogRef;
		
		public SaveCodeJob(Context context, WeakReference<ReferralCodeSaveDialog> dialogRef, String code) {
			super(context);
			this.dialogRef = dialogRef;
			this.code = code;
		}
		
		@Override
		public String doWork() throws IOException {
			return ReferralCodeApi.saveCode(this.code);
		}
		
		@Override
		public void onResult(String result) {
			// Only "0" triggers the refresh broadcast; the other branches leave the list and any
			// typed code as they are.
			if ("0".equals(result)) {
				Toast.makeText(getContext(), R.string.toast_referral_code_saving_success, Toast.LENGTH_LONG).show();
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("BROADCAST_ACTION_REFRESH"));
			} else if ("-1".equals(result)) {
				Toast.makeText(getContext(), R.string.toast_referral_code_saving_failed_exists, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getContext(), R.string.toast_referral_code_saving_failed, Toast.LENGTH_LONG).show();
			}
			// The raw response is delivered after the toast, whichever branch ran.
			deliver(this.dialogRef, result);
		}
		
		@Override
		public void onException(Throwable cause) {

			Toast.makeText(getContext(), R.string.toast_referral_code_saving_failed, Toast.LENGTH_LONG).show();
			// The exception path delivers false instead of a response string.
			deliver(this.dialogRef, false);
		}
		
	}
	
}
