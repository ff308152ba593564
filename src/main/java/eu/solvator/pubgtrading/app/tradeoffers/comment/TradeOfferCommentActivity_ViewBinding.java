/*
 * Binds the four view fields of TradeOfferCommentActivity to views found by id in the given root
 * view, and clears them again on unbind. Utils.findRequiredViewAsType fails when a view is missing
 * or has another type, and its error names the affected field.
 */
package eu.solvator.pubgtrading.app.tradeoffers.comment;

import android.support.annotation.CallSuper;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.tradeoffers.ItemPickerView;

public class TradeOfferCommentActivity_ViewBinding<T extends TradeOfferCommentActivity> implements Unbinder {

	protected T target;

	public TradeOfferCommentActivity_ViewBinding(final T target, final View view) {
		this.target = target;

		target.pickerTradeofferOffer = Utils.findRequiredViewAsType(view,R.id.picker_tradeoffer_offer, "field 'pickerTradeofferOffer'", ItemPickerView.class);
		target.buttonTradeofferOffer = Utils.findRequiredViewAsType(view,R.id.button_tradeoffer_offer, "field 'buttonTradeofferOffer'", FloatingActionButton.class);
		target.editText = Utils.findRequiredViewAsType(view, R.id.editText, "field 'editText'", EditTextTradeOfferComment.class);
		target.textViewLimit = Utils.findRequiredViewAsType(view, R.id.textViewLimit, "field 'textViewLimit'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// A second unbind throws, because target is set to null at the end of the first one.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.pickerTradeofferOffer = null;
		target.buttonTradeofferOffer = null;
		target.editText = null;
		target.textViewLimit = null;

		// After this, the binding no longer references the activity.
		this.target = null;
	}
}
