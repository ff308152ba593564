/*
 * Shows a progress dialog while a trade-offer comment is posted over the network, then reports the
 * outcome. show builds the dialog, stores the comment and displays it. NetworkJobDialog asks
 * getJob for the work, and that work is a SendCommentJob. The job shows a success or failure toast
 * and hands a Boolean to NetworkJobDialog.deliver through a weak reference, so the job does not
 * keep the dialog strongly reachable.
 */
package eu.solvator.pubgtrading.app.tradeoffers.comment;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.utils.dialog.NetworkJobDialog;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferComment;
import eu.solvator.utils.thread.job.network.ContextNetworkWork;
import eu.solvator.utils.thread.job.network.NetworkJob;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;

public class CommentSendDialog extends NetworkJobDialog {

	private TradeOfferComment comment;

	public static void show(final FragmentManager fragmentManager,
							final TradeOfferComment comment) {
		final CommentSendDialog dialog = new CommentSendDialog();
		dialog.setComment(comment);
		dialog.showIn(fragmentManager);
	}

	/**
	 * Must be called before getJob runs, since the job captures the comment when it is created.
	 */
	public void setComment(final TradeOfferComment comment) {
		this.comment = comment;
	}

	@Override
	protected CharSequence getTitle() {
		return getString(R.string.tradeoffers_dialog_sending_comment);
	}

	@Override
	protected NetworkJob.NetworkJobCallback getJob() {
		return new SendCommentJob(getContext(), new WeakReference<>(this), comment);
	}

	/**
	 * Static nested class, so it holds no implicit reference to the dialog; it reaches the dialog
	 * only through dialogRef.
	 */
	private static class SendCommentJob extends ContextNetworkWork {

		private WeakReference<CommentSendDialog> dialogRef;
		private TradeOfferComment comment;

		public SendCommentJob(final Context context,
							  final WeakReference<CommentSendDialog> dialogRef,
							  final TradeOfferComment comment) {
			super(context);
			this.dialogRef = dialogRef;
			this.comment = comment;
		}

		@Override
		public Object doWork() throws IOException, JSONException {
			return sendComment();
		}

		@Override
		public void onResult(final Object data) {
			onResult((Boolean) data);
		}

		@Override
		public void onException(final Throwable error) {

			Toast.makeText(getContext(), R.string.toast_tradeoffer_comment_failed, Toast.LENGTH_LONG).show();
			// An exception thrown by the work also ends the dialog, and it delivers false just
			// like a rejected post.
			NetworkJobDialog.deliver(dialogRef, false);
		}

		public Boolean sendComment() throws IOException, JSONException {
			// The post counts as a success only when the reply equals the string "0". Any other
			// reply, including null, gives false.
			return "0".equals(comment.post());
		}

		public void onResult(final Boolean result) {
			if (result) {
				Toast.makeText(getContext(), R.string.toast_tradeoffer_comment_success, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getContext(), R.string.toast_tradeoffer_comment_failed, Toast.LENGTH_LONG).show();
			}
			NetworkJobDialog.deliver(dialogRef, result);
		}

	}

}
