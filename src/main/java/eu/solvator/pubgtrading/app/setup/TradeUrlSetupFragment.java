/*
 * Setup slide where the user enters a trade offer URL. One button opens the Steam profile's trade
 * offer privacy page for the signed-in Steam id, and the save button hands the field's text to
 * SaveTradeOfferUrlDialogFragment. The field is prefilled from the local broadcast SignInFragment
 * sends after fetching the profile; the receiver is registered only between onAttach and onDetach.
 * The slide never blocks paging forward.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import eu.solvator.pubgtrading.app.AppInit;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.tradeoffers.profile.SaveTradeOfferUrlDialogFragment;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferSession;

public class TradeUrlSetupFragment extends SlideFragment {

	private EditText tradeUrlField;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Registered on attach rather than when the view is shown, so the sign-in slide's
		// broadcast reaches this slide while it is still off screen.
		LocalBroadcastManager.getInstance(AppInit.getInstance()).registerReceiver(tradeUrlReceiver,
				new IntentFilter("TradeUrlSetupSlideFragment.BROADCAST_ACTION_SET_TRADE_URL"));
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LocalBroadcastManager.getInstance(AppInit.getInstance()).unregisterReceiver(tradeUrlReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setup_fragment_trade_url, container, false);
		Button buttonGet = view.findViewById(R.id.buttonGet);
		Button buttonSave = view.findViewById(R.id.buttonSave);
		tradeUrlField = view.findViewById(R.id.editText);

		buttonGet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				try {
					// The Steam id is put straight into the path, so this page relies on the
					// session set up by the sign-in slide.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://steamcommunity.com/profiles/"
							+ TradeOfferSession.getSteamId() + "/tradeoffers/privacy"));
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getContext(), R.string.toast_browser_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});

		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The text is read at click time and passed as typed, without trimming; the dialog
				// is shown on the host activity's fragment manager.
				SaveTradeOfferUrlDialogFragment.show(tradeUrlField.getText().toString(), getActivity().getSupportFragmentManager());
			}
		});

		return view;
	}

	@Override
	public int backgroundColor() {
		return R.color.setupColor5;
	}

	@Override
	public int buttonsColor() {
		return R.color.setupColorButtons5;
	}

	@Override
	public boolean canMoveFurther() {
		// Always true, so the user can move on without saving a trade URL.
		return true;
	}

	private final BroadcastReceiver tradeUrlReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action check repeats the filter's. A missing TRADE_URL extra gives null, which
			// the EditText shows as empty text.
			if ("TradeUrlSetupSlideFragment.BROADCAST_ACTION_SET_TRADE_URL".equals(intent.getAction()))
				tradeUrlField.setText(intent.getStringExtra("TRADE_URL"));
		}
	};
}
