package eu.solvator.pubgtrading.app.tradeoffers.comment;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.tradeoffers.ItemPickerView;

/**
 * Binds views by id; each id must exist in the layout or binding fails for the named field.
 */
public class TradeOfferCommentActivity_ViewBinding<T extends TradeOfferCommentActivity> implements Unbinder {

	protected T target;

	public TradeOfferCommentActivity_ViewBinding(final T target, final View view) {
		this.target = target;

		// Assigns fields directly, so they must stay public and non-final in
		// TradeOfferCommentActivity.
		target.pickerTradeofferOffer = Utils.a(view,R.id.picker_tradeoffer_offer, "field 'pickerTradeofferOffer'", ItemPickerView.class);
		target.buttonTradeofferOffer = Utils.a(view,R.id.button_tradeoffer_offer, "field 'buttonTradeofferOffer'", FloatingActionButton.class);
		target.editText = Utils.a(view, R.id.editText, "field 'editText'", EditTextTradeOfferComment.class);
		target.textViewLimit = Utils.a(view, R.id.textViewLimit, "field 'textViewLimit'", TextView.class);
	}
}
