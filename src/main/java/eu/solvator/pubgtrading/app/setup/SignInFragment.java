/*
 * Setup slide that signs the user in through a browser and then checks the resulting session.
 * Tapping the image opens a login page. When a local broadcast says LAST_SESSION_ID changed to a
 * non-empty value, the slide shows a spinner, starts SetupActivity and runs three network jobs in
 * a chain: check the login, save the Firebase messaging token, fetch the user profile. Each job
 * hands the same WeakReference to the fragment on to the next one, and a failed step returns the
 * slide to the sign-in button. signedIn becomes true only after the profile arrives, and
 * canMoveFurther reports it to the intro screen library.
 */
package eu.solvator.pubgtrading.app.setup;

import agency.tango.materialintroscreen.SlideFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;

import eu.solvator.java.utils.StringUtils;
import eu.solvator.pubgtrading.app.AppData;
import eu.solvator.pubgtrading.app.AppInit;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.utils.NetworkJobs;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferApi;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferSession;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferUser;
import eu.solvator.utils.thread.job.network.ContextNetworkWork;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.jsoup.Connection;

public class SignInFragment extends SlideFragment {

	/**
	 * Set only in showSignedInUser; until then canMoveFurther keeps the user from paging past this
	 * slide.
	 */
	private boolean signedIn = false;

	private ImageView signInButton, avatarImage;
	private TextView userNameText, titleText, descriptionText;
	private LinearLayout loadingLayout, doneLayout;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Registered on attach and removed in onDetach, so session changes are heard for as long
		// as the fragment is attached, including while the login page is open in the browser.
		LocalBroadcastManager.getInstance(AppInit.getInstance()).registerReceiver(sessionReceiver,
				new IntentFilter(AppData.getBroadcastActionChanged(AppData.GETTER)));
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LocalBroadcastManager.getInstance(AppInit.getInstance()).unregisterReceiver(sessionReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setup_fragment_login, container, false);

		avatarImage = view.findViewById(R.id.imageViewUser);
		userNameText = view.findViewById(R.id.textViewUser);
		titleText = view.findViewById(R.id.textViewTitle);
		descriptionText = view.findViewById(R.id.textViewDescription);
		loadingLayout = view.findViewById(R.id.layout);
		doneLayout = view.findViewById(R.id.layout2);
		signInButton = view.findViewById(R.id.imageViewSignIn);

		signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A failure to start a browser, such as no activity able to open the URL, becomes
				// a toast instead of a crash.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://trading-api.example/pubgtrading/api/2/offers/login.php"));
					intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getContext(), R.string.toast_browser_failed, Toast.LENGTH_LONG).show();
				}
			}
		});

		return view;
	}

	@Override
	public int backgroundColor() {
		return R.color.setupColor4;
	}

	@Override
	public int buttonsColor() {
		return R.color.setupColorButtons4;
	}

	@Override
	public boolean canMoveFurther() {
		return signedIn;
	}

	@Override
	public String cantMoveFurtherErrorMessage() {
		// getString needs the fragment to be attached, so a detached fragment falls back to a
		// literal English message.
		return isAdded() ?
				getString(R.string.setup_please_sign_in_before_you_continue) : "Please sign in before you continue.";
	}

	private void showLoading() {
		signInButton.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	private void showSignInButton() {
		signInButton.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * Sends the trade URL to TradeUrlSetupFragment's receiver so its field is prefilled, then
	 * replaces the sign-in button and spinner with the done layout showing the user's name and
	 * avatar.
	 */
	private void showSignedInUser(TradeOfferUser user) {
		// set trade url
		LocalBroadcastManager.getInstance(AppInit.getInstance()).sendBroadcast(new Intent("TradeUrlSetupSlideFragment.BROADCAST_ACTION_SET_TRADE_URL")
				.putExtra("TRADE_URL", user.getTradeUrl()));

		signInButton.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		doneLayout.setVisibility(View.VISIBLE);

		titleText.setText(R.string.setup_well_done);
		descriptionText.setText(R.string.setup_continue_to_last_step);
		userNameText.setText(user.getName());
		// If the fragment has lost its context the avatar load is skipped, but the texts and
		// signedIn are still set.
		if (getContext()!= null)
			Picasso.with(getContext()).load(user.getIconUrl()).into(avatarImage);

		signedIn = true;
	}

	/**
	 * Reacts only to change broadcasts whose CHANGED_DATA_KEY extra is LAST_SESSION_ID. A null or
	 * empty session id, as stored by logout, is ignored, and so is any broadcast while the
	 * fragment has no context.
	 */
	private final BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (StringUtils.areEqual(intent.getStringExtra("CHANGED_DATA_KEY"), "LAST_SESSION_ID")) {
				String sessionId = AppData.GETTER.get().getLastSessionId();
				if (sessionId != null && !sessionId.isEmpty() && getContext() != null) {
					showLoading();
					// The activity is started from the application context, which requires
					// FLAG_ACTIVITY_NEW_TASK.
					AppInit.getInstance().startActivity(new Intent(getContext(), SetupActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					// The fragment is held only weakly, so a job that finishes after the fragment
					// is gone does not keep it alive; each job callback checks get() for null
					// before touching the view.
					NetworkJobs.fetch(new CheckLoginJob(getContext(), new WeakReference<>(SignInFragment.this)));
				}
			}
		}
	};

	/**
	 * First step of the chain: asks TradeOfferSession whether the session is valid and, if so,
	 * queues SaveTokenJob with the same context and fragment reference. A false result or an
	 * exception restores the sign-in button, the exception also with a toast.
	 */
	private static class CheckLoginJob extends ContextNetworkWork<Context, Boolean> {

		private WeakReference<SignInFragment> fragmentRef;

		public CheckLoginJob(Context context, WeakReference<SignInFragment> fragmentRef) {
			super(context);
			this.fragmentRef = fragmentRef;
		}

		@Override
		public Boolean doWork() throws IOException {
			return TradeOfferSession.checkLogin();
		}

		@Override
		public void onResult(Context context, Boolean isLoggedIn) {
			if (isLoggedIn)
				NetworkJobs.fetch(new SaveTokenJob(context, fragmentRef));
			else
				resetView();
		}

		@Override
		public void onException(Context context, Throwable error) {
			Toast.makeText(context, R.string.toast_tradeoffer_sign_in_failed, Toast.LENGTH_LONG).show();
			resetView();
		}

		private void resetView() {
			SignInFragment fragment = fragmentRef.get();
			if (fragment != null)
				fragment.showSignInButton();
		}
	}

	/**
	 * Second step: posts the Firebase instance token to saveToken.php through the current session.
	 * Success needs the response body to be exactly "0", which then queues TradeOfferUserJob; any
	 * other body, such as "1" or an error text, resets the slide to the sign-in button without a
	 * toast.
	 */
	private static class SaveTokenJob extends ContextNetworkWork<Context, Boolean> {

		private WeakReference<SignInFragment> fragmentRef;

		SaveTokenJob(Context context, WeakReference<SignInFragment> fragmentRef) {
			super(context);
			this.fragmentRef = fragmentRef;
		}

		@Override
		public Boolean doWork() throws IOException {
			return "0".equals(TradeOfferSession.connect("https://trading-api.example/pubgtrading/api/2/offers/saveToken.php")
					.data("token", FirebaseInstanceId.getInstance().getToken()).method(Connection.Method.POST).execute().body());
		}

		@Override
		public void onResult(Context context, Boolean result) {
			if (result) {
				NetworkJobs.fetch(new TradeOfferUserJob(context, fragmentRef));
			} else
				resetView();
		}

		@Override
		public void onException(Context context, Throwable error) {
			Toast.makeText(context, R.string.toast_tradeoffer_sign_in_failed, Toast.LENGTH_LONG).show();
			resetView();
		}

		private void resetView() {
			SignInFragment fragment = fragmentRef.get();
			if (fragment != null)
				fragment.showSignInButton();
		}
	}

	/**
	 * Last step: loads the profile for the session's Steam id and stores its name and icon URL in
	 * AppData inside doWork, which does not touch the fragment, so the data is saved even when the
	 * fragment is gone by the time onResult runs.
	 */
	private static class TradeOfferUserJob extends ContextNetworkWork<Context, TradeOfferUser> {


		private WeakReference<SignInFragment> fragmentRef;

		TradeOfferUserJob(Context context, WeakReference<SignInFragment> fragmentRef) {
			super(context);
			this.fragmentRef = fragmentRef;
		}

		@Override
		public TradeOfferUser doWork() throws IOException, JSONException {
			TradeOfferUser user = TradeOfferApi.fetchUserInfo(String.valueOf(TradeOfferSession.getSteamId()));
			AppData.GETTER.get().setUserName(user.getName());
			AppData.GETTER.get().setUserIconUrl(user.getIconUrl());
			return user;
		}

		@Override
		public void onResult(Context context, TradeOfferUser result) {
			SignInFragment fragment = fragmentRef.get();
			// Without a fragment nothing is shown; the profile stored in doWork remains.
			if (fragment != null)
				fragment.showSignedInUser(result);
		}

		@Override
		public void onException(Context context, Throwable error) {
			Toast.makeText(context, R.string.toast_tradeoffer_sign_in_failed, Toast.LENGTH_LONG).show();
			SignInFragment fragment = fragmentRef.get();
			if (fragment != null)
				fragment.showSignInButton();
		}
	}
}
