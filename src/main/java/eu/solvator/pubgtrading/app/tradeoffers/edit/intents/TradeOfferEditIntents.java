/*
 * Builds the Intent that opens TradeOfferEditActivity with a TradeOfferDetails extra, and reads
 * that extra back. start and createIntent store the details under one key, and the activity must
 * call loadDetails to copy them into its tradeOfferDetails field.
 */
package eu.solvator.pubgtrading.app.tradeoffers.edit.intents;

import android.content.Context;
import android.content.Intent;

import eu.solvator.pubgtrading.app.tradeoffers.edit.TradeOfferEditActivity;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferDetails;
import eu.solvator.pubgtrading.processor.IntentExtraNotFoundException;

public class TradeOfferEditIntents {

    public static Intent createIntent(Context context, TradeOfferDetails details) {
        Intent intent = new Intent(context, TradeOfferEditActivity.class);
        intent.putExtra("MANAGER_EXTRA_0", details);
        return intent;
    }

    public static void start(Context context, TradeOfferDetails details) {
        context.startActivity(createIntent(context, details));
    }

    public static void loadDetails(TradeOfferEditActivity activity) {
        Intent intent = activity.getIntent();

        // If the extra is missing, this throws IntentExtraNotFoundException instead of leaving
        // tradeOfferDetails null.
        if (!intent.hasExtra("MANAGER_EXTRA_0"))
            throw new IntentExtraNotFoundException("Required intent extra was not found");

        activity.tradeOfferDetails = (TradeOfferDetails) intent.getExtras().get("MANAGER_EXTRA_0");
    }

}
