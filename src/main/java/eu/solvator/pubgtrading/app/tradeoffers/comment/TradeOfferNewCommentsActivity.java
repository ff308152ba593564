/*
 * Lists trade offers that have new comments and opens an offer's details when it is tapped. All
 * loading goes through loadComments, which runs a CommentsLoadJob with the progress display of the
 * LoadingActivity holder. loadComments is called on create, from the refresh menu item and when a
 * trade-offer-read broadcast arrives. The job fetches the offers from TradeOfferRepository. It
 * then replaces the adapter's contents with the result, or shows a toast and closes the screen on
 * failure.
 */
package eu.solvator.pubgtrading.app.tradeoffers.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.tradeoffers.details.intent.TradeOfferDetailsIntents;
import eu.solvator.pubgtrading.app.utils.NetworkJobs;
import eu.solvator.pubgtrading.app.utils.broadcast.BroadcastAction;
import eu.solvator.pubgtrading.app.utils.broadcast.BroadcastHandler;
import eu.solvator.pubgtrading.app.utils.offers.TradeOffer;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferRepository;
import eu.solvator.utils.thread.job.network.ContextNetworkWork;
import eu.solvator.utils.ui.activity.ActivityGraph;
import eu.solvator.utils.ui.activity.ActivityOptions;
import eu.solvator.utils.ui.container.adapter.CustomItemAdapter;
import eu.solvator.utils.ui.container.recycler.RecyclerBuilder;
import eu.solvator.utils.ui.container.recycler.utils.click.RecyclerItemClickListener;
import eu.solvator.utils.ui.view.holder.loading.LoadingActivity;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class TradeOfferNewCommentsActivity extends LoadingActivity {

	/**
	 * Shared by the click listener and CommentsLoadJob.showComments, which replaces all of its
	 * items.
	 */
	private CustomItemAdapter<TradeOffer> adapter;

	public TradeOfferNewCommentsActivity() {
		super(new ActivityGraph(),
				new ActivityOptions(),
				new BroadcastHandler());
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new CustomItemAdapter<>(this);

		RecyclerBuilder.create()
				.on(this)
				.setAdapter(adapter)
				.setItemClickListener(new RecyclerItemClickListener() {
					@Override
					public void onClick(final View view,
										final int position) {
						// Looks up the offer at the tapped adapter position and passes only its id
						// to the details screen.
						TradeOfferDetailsIntents.start(TradeOfferNewCommentsActivity.this, adapter.getItem(position).getId());
					}
				});

		loadComments();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.activity_tradeoffer_new_comments, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.refresh:
				loadComments();
				handled = true;
				break;
		}
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Reloads the list whenever an offer is reported as read. runWhenPaused is set on the
	 * annotation, so the handler is registered for the paused state as well.
	 */
	@BroadcastAction(action = "eu.solvator.pubgtrading.ACTION_TRADEOFFER_READ", runWhenPaused = true)
	public void onBroadcastTradeOfferRead(final Intent intent) {
		loadComments();
	}

	/**
	 * Static, so the job holds no implicit reference to the activity. The context passed to
	 * onResult and onException is cast back to this activity type.
	 */
	private static class CommentsLoadJob extends ContextNetworkWork {

		public CommentsLoadJob(final TradeOfferNewCommentsActivity activity) {
			super(activity);
		}

		@Override
		public Object doWork() throws IOException, JSONException {
			return loadOffers();
		}

		@Override
		public void onResult(final Context context,
							  final Object data) {
			showComments((TradeOfferNewCommentsActivity) context, (List<TradeOffer>) data);
		}

		@Override
		public void onException(final Context context,

							  final Throwable error) {
			showError((TradeOfferNewCommentsActivity) context, error);
		}

		public List<TradeOffer> loadOffers() throws IOException, JSONException {
			return TradeOfferRepository.getNewCommentsOffers();
		}

		public void showComments(final TradeOfferNewCommentsActivity activity,
								 final List<TradeOffer> offers) {
			// Clears before adding, so a reload replaces the list rather than appending to it;
			// apply commits the edit to the adapter.
			activity.adapter.edit().clear().addAll(offers).apply();
		}

		public void showError(final TradeOfferNewCommentsActivity activity,
								 final Throwable error) {
			Toast.makeText(activity, R.string.toast_tradeoffer_new_comments_failed, Toast.LENGTH_LONG).show();
			// Any failed load closes the screen, including a failed refresh of a list that is
			// already shown.
			activity.finish();
		}
	}

	private void loadComments() {
		NetworkJobs.fetchWithProgress(getHolder(), new CommentsLoadJob(this));
	}

}
