/*
 * Shows the referral list in a recycler and coordinates loading and saving. onCreate registers a
 * local broadcast receiver and starts a ReferralListJob, which fetches through ReferralCodeApi and
 * replaces the adapter's contents. The code field carries a code the user typed across recreation:
 * onSaveInstanceState reads it from the header item, onCreate restores it, and the job writes it
 * into the freshly fetched header. The SEND_CODE broadcast from the header's button opens the save
 * dialog, whose success sends REFRESH. Both the menu refresh and the REFRESH broadcast clear the
 * carried code so the server's value shows.
 */
package eu.solvator.pubgtrading.app.referralcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.utils.NetworkJobs;
import eu.solvator.utils.thread.job.network.ContextNetworkWork;
import eu.solvator.utils.ui.activity.fragment.BaseFragment;
import eu.solvator.utils.ui.container.adapter.CustomItemAdapter;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.recycler.RecyclerBuilder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

public class ReferralCodeFragment extends BaseFragment {
	
	/**
	 * Created in onCreate and nulled in onDestroy; jobs hold it only weakly.
	 */
	private CustomItemAdapter<CustomItem> adapter = null;
	/**
	 * null means the fetched header keeps the code from the server.
	 */
	private String code = null;
	
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("BROADCAST_ACTION_REFRESH".equals(intent.getAction())) {
				// Sent after a code is saved successfully, which reloads the whole list with the
				// server's saved code in place of a restored one.
				code = null;
				NetworkJobs.fetchWithProgress(getHolder(), new ReferralListJob(getContext(), adapter, code));
			} else if ("BROADCAST_ACTION_SEND_CODE".equals(intent.getAction())) {
				// This local shadows the field: it is the text the item's button sent. Null or
				// empty text opens no dialog.
				String code = intent.getStringExtra("CODE");
				if (code != null && !code.isEmpty()) {
					ReferralCodeSaveDialog.showDialog(getFragmentManager(), code);
				}
			}
		}
	};
	
	public ReferralCodeFragment() {
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			code = savedInstanceState.getString("CODE");
		}
		
		adapter = new CustomItemAdapter<>(getContext());
		
		IntentFilter filter = new IntentFilter("BROADCAST_ACTION_SEND_CODE");
		filter.addAction("BROADCAST_ACTION_REFRESH");
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
		// The fetch starts before the view exists; results go into the adapter, which
		// onCreateContentView attaches later.
		NetworkJobs.fetchWithProgress(getHolder(), new ReferralListJob(getContext(), adapter, code));
	}
	
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return RecyclerBuilder.create()
				.inflate(inflater, container, false)
				.setAdapter(adapter)
				.getBaseView();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_referral_code, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			code = null;
			// Clearing the code first makes the reload show the server's code instead of the typed
			// one.
			NetworkJobs.fetchWithProgress(getHolder(), new ReferralListJob(getContext(), adapter, code));
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Item 0 is the ReferralCodeItem from fetchReferrals, whose code tracks edits through its
		// TextWatcher. If nothing has loaded yet, the previously restored code is saved again so
		// it survives another recreation.
		if (adapter.getItemCount() > 0) {
			outState.putString("CODE", ((ReferralCodeItem) adapter.getItem(0)).getCode());
		} else {
			outState.putString("CODE", code);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so no broadcasts reach a destroyed fragment.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
		adapter = null;
	}
	
	private static class ReferralListJob extends ContextNetworkWork<Context, ArrayList<CustomItem>> {
		
		/**
		 * A weak reference, so a pending job does not keep the adapter alive; once it is cleared,
		 * onResult drops the results.
		 */
		private WeakReference<CustomItemAdapter<CustomItem>> adapterRef;
		private String code;
		
		public ReferralListJob(Context context, CustomItemAdapter<CustomItem> adapter, String code) {
			super(context);
			this.adapterRef = new WeakReference<>(adapter);
			this.code = code;
		}
		
		@Override
		public ArrayList<CustomItem> doWork() throws IOException, JSONException {
			return ReferralCodeApi.fetchReferrals();
		}
		
		@Override
		public void onResult(Context context, ArrayList<CustomItem> result) {
			CustomItemAdapter<CustomItem> adapter = this.adapterRef.get();
			if (adapter != null) {
				// A restored code overwrites the server's code in the new header item.
				if (this.code != null) {
					((ReferralCodeItem) result.get(0)).setCode(this.code);
				}
				// The old contents are cleared and the new list added in one edit.
				adapter.edit().clear().addAll(result).apply();
			}
		}
		
		@Override
		public void onException(Context context, Throwable error) {

			Toast.makeText(context, R.string.toast_referral_code_loading_failed,
					Toast.LENGTH_LONG).show();
		}
		
	}
	
}
