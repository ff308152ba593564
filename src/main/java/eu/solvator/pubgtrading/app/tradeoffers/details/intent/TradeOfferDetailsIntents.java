package eu.solvator.pubgtrading.app.tradeoffers.details.intent;

import android.content.Context;
import android.content.Intent;

import eu.solvator.pubgtrading.app.tradeoffers.details.TradeOfferDetailsActivity;
import eu.solvator.pubgtrading.processor.IntentExtraNotFoundException;

/**
 * Builds and reads the intent for TradeOfferDetailsActivity; onNewIntent reads the same
 * "MANAGER_EXTRA_0" key.
 */
public class TradeOfferDetailsIntents {

    public static Intent createIntent(Context context, String offerId) {
        Intent intent = new Intent(context, TradeOfferDetailsActivity.class);
        intent.putExtra("MANAGER_EXTRA_0", offerId);
        return intent;
    }

    public static void start(Context context, String offerId) {
        context.startActivity(createIntent(context, offerId));
    }

    public static void readExtras(TradeOfferDetailsActivity activity) {
        Intent intent = activity.getIntent();
        if (!intent.hasExtra("MANAGER_EXTRA_0"))
            throw new IntentExtraNotFoundException("Required intent extra was not found");
        activity.offerId = (String) intent.getExtras().get("MANAGER_EXTRA_0");
    }
}
