/*
 * Sign-in screen that opens the server's login page in a browser and waits for the stored session
 * id to change. It then verifies the login and registers the device's push token. sessionReceiver
 * reacts when LAST_SESSION_ID becomes non-empty: it shows loading, starts this activity again and
 * runs CheckSessionTask. On success that task runs SaveTokenTask, and a successful save finishes
 * the activity. Any failure shows a toast and hides loading, leaving the user free to sign in
 * again.
 */
package eu.solvator.pubgtrading.app.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import eu.solvator.java.utils.StringUtils;
import eu.solvator.pubgtrading.app.AppData;
import eu.solvator.pubgtrading.app.AppInit;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.utils.NetworkJobs;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferSession;
import eu.solvator.utils.thread.job.network.ContextNetworkWork;
import eu.solvator.utils.ui.activity.ActivityGraph;
import eu.solvator.utils.ui.activity.ActivityOptions;
import eu.solvator.utils.ui.view.holder.loading.DefaultLoadingHolder;
import eu.solvator.utils.ui.view.holder.loading.LoadingActivity;

import java.io.IOException;

import org.jsoup.Connection;

public class LoginSetupActivity extends LoadingActivity {

	public LoginSetupActivity() {
		// The loading holder provides the showLoading and hideLoading calls used by the receiver
		// and tasks.
		super(DefaultLoadingHolder.class, new ActivityGraph(), new ActivityOptions());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_login);

		findViewById(R.id.imageViewSignIn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// If no app can open the page, the exception is caught and shown as a toast
					// instead of crashing.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
							"https://trading-api.example/api/2/offers/login.php"))
							.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP));
				} catch (Exception e) {
					Toast.makeText(LoginSetupActivity.this, R.string.toast_browser_failed,
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// Registered in onCreate and unregistered in onDestroy, so session changes are seen only
		// while this activity exists.
		LocalBroadcastManager.getInstance(this).registerReceiver(sessionReceiver,
				new IntentFilter(AppData.getBroadcastActionChanged(AppData.GETTER)));
	}

	@Override
	public void onBackPressed() {
		// do nothing
	}

	private final BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only changes to LAST_SESSION_ID matter. A null or empty id means no sign-in yet, and
			// nothing happens.
			if (StringUtils.areEqual(intent.getStringExtra("CHANGED_DATA_KEY"),
					"LAST_SESSION_ID")) {
				String sessionId = AppData.GETTER.get().getLastSessionId();
				if (sessionId != null && !sessionId.isEmpty()) {
					getHolder().showLoading();
					// Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK to
					// start an activity.
					AppInit.getInstance().startActivity(new Intent(LoginSetupActivity.this,
							LoginSetupActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					NetworkJobs.fetchWithProgress(getHolder(), new CheckSessionTask(LoginSetupActivity.this));
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionReceiver);
	}

	/**
	 * The context given to the callbacks is cast back to LoginSetupActivity, so the task must be
	 * built with that activity.
	 */
	private static class CheckSessionTask extends ContextNetworkWork {

		public CheckSessionTask(LoginSetupActivity activity) {
			super(activity);
		}

		@Override
		public void onResult(Context context, Object result) {
			handleResult((LoginSetupActivity) context, (Boolean) result);
		}

		@Override
		public void onException(Context context, Throwable e) {
			handleError((LoginSetupActivity) context, e);
		}

		@Override
		public Object doWork() throws IOException {
			return doInBackground();
		}

		public Boolean doInBackground() throws IOException {
			return TradeOfferSession.checkLogin();
		}

		public void handleResult(LoginSetupActivity activity, Boolean result) {
			// The loading indicator stays up across both tasks and is hidden only on failure.
			if (result) {
				NetworkJobs.fetchWithProgress(activity.getHolder(), new SaveTokenTask(activity));
			} else {
				Toast.makeText(activity, R.string.toast_tradeoffer_sign_in_failed,
						Toast.LENGTH_LONG).show();
				activity.getHolder().hideLoading();
			}
		}

		public void handleError(LoginSetupActivity activity, Throwable e) {
			Toast.makeText(activity, R.string.toast_tradeoffer_sign_in_failed,
					Toast.LENGTH_LONG).show();
			activity.getHolder().hideLoading();
		}
	}

	private static class SaveTokenTask extends ContextNetworkWork {


		public SaveTokenTask(LoginSetupActivity activity) {
			super(activity);
		}

		@Override
		public void onResult(Context context, Object result) {
			handleResult((LoginSetupActivity) context, (Boolean) result);
		}

		@Override
		public void onException(Context context, Throwable e) {
			handleError((LoginSetupActivity) context, e);
		}

		@Override
		public Object doWork() throws IOException {
			return doInBackground();
		}

		public Boolean doInBackground() throws IOException {
			// Sends the push token as a POST field. Only a body of exactly "0" counts as success;
			// any other body, including null, gives false.
			return "0".equals(TradeOfferSession.connect(
					"https://trading-api.example/api/2/offers/saveToken.php")
					.data("token", FirebaseInstanceId.getInstance().getToken())
					.method(Connection.Method.POST).execute().body());
		}

		public void handleResult(LoginSetupActivity activity, Boolean result) {
			if (result) {
				// Finishing on success returns the user to the screen that started sign-in.
				activity.finish();
			} else {
				Toast.makeText(activity, R.string.toast_tradeoffer_sign_in_failed,
						Toast.LENGTH_LONG).show();
				activity.getHolder().hideLoading();
			}
		}

		public void handleError(LoginSetupActivity activity, Throwable e) {
			Toast.makeText(activity, R.string.toast_tradeoffer_sign_in_failed,
					Toast.LENGTH_LONG).show();
			activity.getHolder().hideLoading();
		}

	}
}
