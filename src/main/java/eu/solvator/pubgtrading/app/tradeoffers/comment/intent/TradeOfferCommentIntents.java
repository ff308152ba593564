/*
 * Builds and reads the launch intent for TradeOfferCommentActivity. createIntent stores the offer
 * details under one extra key, start launches that intent, and restoreExtras reads the same key
 * back into the activity's details field.
 */
package eu.solvator.pubgtrading.app.tradeoffers.comment.intent;

import android.content.Context;
import android.content.Intent;

import eu.solvator.pubgtrading.app.tradeoffers.comment.TradeOfferCommentActivity;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferDetails;
import eu.solvator.pubgtrading.processor.IntentExtraNotFoundException;

public class TradeOfferCommentIntents {

	public static Intent createIntent(Context context, TradeOfferDetails details) {
		Intent intent = new Intent(context, TradeOfferCommentActivity.class);
		// restoreExtras reads this exact key, so the two must change together.
		intent.putExtra("MANAGER_EXTRA_0", details);
		return intent;
	}

	public static void start(Context context, TradeOfferDetails details) {
		context.startActivity(createIntent(context, details));
	}


	public static void restoreExtras(TradeOfferCommentActivity activity) {
		Intent intent = activity.getIntent();
		if (intent.hasExtra("MANAGER_EXTRA_0")) {
			activity.details = ((TradeOfferDetails) intent.getExtras().get("MANAGER_EXTRA_0"));
		} else {
			// A missing extra throws instead of leaving details unset.
			throw new IntentExtraNotFoundException("Required intent extra was not found");
		}
	}
}
