package eu.solvator.pubgtrading.app.setup;

import agency.tango.materialintroscreen.c_2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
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
import eu.solvator.utils.thread.job.network.NetworkJob;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.jsoup.Connection;

/**
 * Setup slide that opens the browser sign-in and reports completion only after the session is
 * checked, a push token is saved and the user profile is loaded.
 */
public class SignInFragment extends c_2 {

	private boolean signedIn = false;

	private ImageView signInButton, avatarImage;
	private TextView userNameText, titleText, descriptionText;
	private LinearLayout loadingLayout, doneLayout;

	@Override
	public void a(Context context) {
		super.a(context);
		android.support.v4.content.d.a(AppInit.getInstance()).a(sessionReceiver,
				new IntentFilter(AppData.setLastMarketAppId(AppData.GETTER)));
	}

	@Override
	public void f_() {
		super.f_();
		android.support.v4.content.d.a(AppInit.getInstance()).a(sessionReceiver);
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://trading-api.example/pubgtrading/api/2/offers/login.php"));
					intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
					a(intent);
				} catch (Exception e) {
					Toast.makeText(n(), R.string.toast_browser_failed, Toast.LENGTH_LONG).show();
				}
			}
		});

		return view;
	}

	@Override
	public int b() {
		return R.color.setupColor4;
	}

	@Override
	public int c() {
		return R.color.setupColorButtons4;
	}

	@Override
	public boolean f() {
		return signedIn;
	}

	@Override
	public String g() {
		// Falls back to a fixed English text when the fragment is not attached and resources
		// cannot be read.
		return t() ?
				b(R.string.setup_please_sign_in_before_you_continue) : "Please sign in before you continue.";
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
	 * Also hands the trade url to the trade url slide by local broadcast, so that slide should
	 * already be registered to receive it.
	 */
	private void showSignedInUser(TradeOfferUser user) {
		// set trade url
		android.support.v4.content.d.a(n()).a(new Intent("TradeUrlSetupSlideFragment.BROADCAST_ACTION_SET_TRADE_URL")
				.putExtra("TRADE_URL", user.getTradeUrl()));

		signInButton.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		doneLayout.setVisibility(View.VISIBLE);

		titleText.setText(R.string.setup_well_done);
		descriptionText.setText(R.string.setup_continue_to_last_step);
		userNameText.setText(user.getName());
		if (n()!= null)
			Picasso.a(n()).a(user.getAvatarUrl()).a(avatarImage);

		// Set last so the slide reports itself complete only after the UI shows the user.
		signedIn = true;
	}

	private final BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a change of the last session id starts the check; other data-change broadcasts
			// are ignored.
			if (StringUtils.safeEquals(intent.getStringExtra("CHANGED_DATA_KEY"), "LAST_SESSION_ID")) {
				String id = AppData.GETTER.get().getLastSessionId();
				// A null or empty id means signed out, and without a host context the jobs and
				// activity cannot be started.
				if (id != null && !id.isEmpty() && n() != null) {
					showLoading();
					// Brings the setup screen back to the front after the browser returned;
					// NEW_TASK is needed because the application context starts it.
					AppInit.getInstance().startActivity(new Intent(n(), SetupActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					// Starts the chain CheckLoginJob, then SaveTokenJob, then TradeOfferUserJob;
					// each step resets the button on failure.
					NetworkJobs.fetch(new CheckLoginJob(n(), new WeakReference<>(SignInFragment.this)));
				}
			}
		}
	};

	/**
	 * Jobs hold the fragment only weakly so a long network call does not keep a destroyed fragment
	 * alive; a cleared reference skips the UI update.
	 */
	private static class CheckLoginJob extends NetworkJob<Boolean> {

		private WeakReference<SignInFragment> fragmentRef;

		public CheckLoginJob(Context context, WeakReference<SignInFragment> fragmentRef) {
			super(context);
			this.fragmentRef = fragmentRef;
		}

		@Override
		public Boolean doWork() throws IOException {
			return TradeOfferSession.isLoggedIn();
		}

		@Override
		public void onResult(Context context, Boolean isLoggedIn) {
			// A false result means the session is not valid, so the user is offered the sign-in
			// button again.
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

	private static class SaveTokenJob extends NetworkJob<Boolean> {

		private WeakReference<SignInFragment> fragmentRef;

		SaveTokenJob(Context context, WeakReference<SignInFragment> fragmentRef) {
			super(context);
			this.fragmentRef = fragmentRef;
		}

		@Override
		public Boolean doWork() throws IOException {
			// The server answers "0" on success; any other body counts as failure and resets the
			// view.
			return "0".equals(TradeOfferSession.connect("https://trading-api.example/pubgtrading/api/2/offers/saveToken.php")
					.a("token", FirebaseInstanceId.a().c()).a(Connection.Method.POST).b().f());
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

	private static class TradeOfferUserJob extends NetworkJob<TradeOfferUser> {

		private WeakReference<SignInFragment> fragmentRef;

		TradeOfferUserJob(Context context, WeakReference<SignInFragment> fragmentRef) {
			super(context);
			this.fragmentRef = fragmentRef;
		}

		@Override
		public TradeOfferUser doWork() throws IOException, JSONException {
			// The profile is stored in app data before returning so it survives even if the
			// fragment is gone when the result arrives.
			TradeOfferUser user = TradeOfferApi.getUser(String.valueOf(TradeOfferSession.getSteamId()));
			AppData.GETTER.get().setUserName(user.getName());
			AppData.GETTER.get().setUserAvatarUrl(user.getAvatarUrl());
			return user;
		}

		@Override
		public void onResult(Context context, TradeOfferUser result) {
			SignInFragment fragment = fragmentRef.get();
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
