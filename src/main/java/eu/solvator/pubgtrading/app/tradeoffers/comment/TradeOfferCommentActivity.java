/*
 * Screen for writing a comment on a trade offer and attaching inventory items.
 * TradeOfferCommentIntents.restoreExtras fills details before the views are bound. The attached
 * items live in the picker: tapping an item removes it, and the floating button opens the item
 * picker with request code 1 to add one. The add button is hidden once six items are attached, and
 * the list is saved and restored when the screen is recreated. Send builds a TradeOfferComment
 * carrying only the offer id, the text and the items, and passes it to CommentSendDialog. On
 * success, that dialog's callback broadcasts a details refresh and closes the screen.
 */
package eu.solvator.pubgtrading.app.tradeoffers.comment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.tradeoffers.ItemPickerActivityInventory;
import eu.solvator.pubgtrading.app.tradeoffers.ItemPickerView;
import eu.solvator.pubgtrading.app.tradeoffers.comment.intent.TradeOfferCommentIntents;
import eu.solvator.pubgtrading.app.utils.dialog.DialogCallback;
import eu.solvator.pubgtrading.app.utils.offers.TradeOffer;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferComment;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferDetails;
import eu.solvator.pubgtrading.app.utils.wrapper.InventoryItem;
import eu.solvator.utils.ui.activity.ActivityGraph;
import eu.solvator.utils.ui.activity.ActivityOptions;
import eu.solvator.utils.ui.activity.modular.ModularActivity;

import java.util.ArrayList;

public class TradeOfferCommentActivity extends ModularActivity {

    @BindView(R.id.editText)
	public EditTextTradeOfferComment editText;
    @BindView(R.id.textViewLimit)
	public TextView textViewLimit;
	@BindView(R.id.picker_tradeoffer_offer)
	public ItemPickerView pickerTradeofferOffer;
	@BindView(R.id.button_tradeoffer_offer)
	public FloatingActionButton buttonTradeofferOffer;

	/**
	 * Filled by TradeOfferCommentIntents.restoreExtras in onCreate. The send action reads the
	 * trade offer id from it.
	 */
	public TradeOfferDetails details;

	public TradeOfferCommentActivity() {
		super(new ActivityGraph(),
				new ActivityOptions());
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tradeoffer_comment);
		TradeOfferCommentIntents.restoreExtras(this);
		ButterKnife.bind(this);

		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
		// Runs after ButterKnife.bind, so both views are bound here. It also fills the counter
		// immediately.
		editText.setTextViewLimit(textViewLimit);

		pickerTradeofferOffer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,
									final View view,
									final int position,
									final long id) {
				pickerTradeofferOffer.edit()
						.removeItem((InventoryItem) pickerTradeofferOffer.getItemAtPosition(position))
						.refresh();

				// Below six items there is room again, so the add button reappears after a
				// removal.
				if (pickerTradeofferOffer.getInventoryItems().size() < 6) {
					buttonTradeofferOffer.setVisibility(View.VISIBLE);
				}
			}
		});

		buttonTradeofferOffer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Request code 1 is the value onActivityResult matches before it adds the picked
				// item.
				ItemPickerActivityInventory.start(TradeOfferCommentActivity.this, 1);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.activity_tradeoffer_comment, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.send:
				// Only the id is copied into a fresh TradeOffer, so the comment refers to the
				// offer without the rest of its details.
				final TradeOffer offerRequest = new TradeOffer();
				offerRequest.setId(details.getTradeOffer().getId());

				final TradeOfferComment comment = new TradeOfferComment();
				comment.setTradeOffer(offerRequest);
				comment.setText(editText.getText().toString());
				comment.setItemsOffer(pickerTradeofferOffer.getInventoryItems());

				CommentSendDialog.show(getSupportFragmentManager(), comment);
				handled = true;
				break;
		}
		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onRestoreInstanceState, which clears the picker before it re-adds these
		// items.
		outState.putSerializable("KEY_OFFER", pickerTradeofferOffer.getInventoryItems());
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		pickerTradeofferOffer.edit()
				.clear()
				.addItems((ArrayList<InventoryItem>) savedInstanceState.getSerializable("KEY_OFFER"))
				.refresh();
	}

	@Override
	protected void onActivityResult(final int requestCode,
									final int resultCode,
									final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no data carries no item, so nothing is added.
		if (data == null) return;
		final InventoryItem item = (InventoryItem) data.getSerializableExtra("INTENT_EXTRA_ITEM");
		switch (requestCode) {
			case 1:
				pickerTradeofferOffer.edit().addItem(item).refresh();
				// The add button is hidden at six items; for example, the sixth pick makes the
				// size 6, which is greater than 5.
				if (pickerTradeofferOffer.getInventoryItems().size() > 5) {
					buttonTradeofferOffer.setVisibility(View.INVISIBLE);
				}
				break;
		}
	}

	@DialogCallback(dialogClass = CommentSendDialog.class)
	public void onTradeOfferCommentSent(final Object result) {
		// Any result other than Boolean.TRUE leaves the screen open so the user can try again. On
		// success, local listeners for the details-update action are told to refresh before the
		// screen closes.
		if (result == Boolean.TRUE) {
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("eu.solvator.pubgtrading.ACTION_DETAILS_UPDATE_CONTENT"));
			finish();
		}
	}

}
