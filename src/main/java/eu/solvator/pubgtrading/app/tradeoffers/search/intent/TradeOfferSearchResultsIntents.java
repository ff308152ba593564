/*
 * Builds and starts the intent that opens the search results screen with a query, and reads that
 * query back into the activity. The extra key written by createIntent must match the one
 * readExtras checks.
 */
package eu.solvator.pubgtrading.app.tradeoffers.search.intent;

import android.content.Context;
import android.content.Intent;

import eu.solvator.pubgtrading.app.tradeoffers.search.TradeOfferSearchResultsActivity;
import eu.solvator.pubgtrading.processor.IntentExtraNotFoundException;

public class TradeOfferSearchResultsIntents {

    public static Intent createIntent(Context context, String query) {
        final Intent tradeOfferSearchResultsIntent = new Intent(context, TradeOfferSearchResultsActivity.class);
        // The same key is read in readExtras, so changing it here without changing it there makes
        // every launch throw.
        tradeOfferSearchResultsIntent.putExtra("MANAGER_EXTRA_0", query);
        return tradeOfferSearchResultsIntent;
    }

    public static void start(Context context, String query) {
        context.startActivity(createIntent(context, query));
    }

    public static void readExtras(TradeOfferSearchResultsActivity tradeOfferSearchResultsActivity) {
        Intent intent = tradeOfferSearchResultsActivity.getIntent();
        // Only the presence of the key is checked, so start(context, null) passes this test and
        // leaves query null.
        if (!intent.hasExtra("MANAGER_EXTRA_0")) {
            throw new IntentExtraNotFoundException("Required intent extra was not found");
        }
        // Assigns straight to the activity's public field; a value that is not a String would
        // throw ClassCastException.
        tradeOfferSearchResultsActivity.query = (String) intent.getExtras().get("MANAGER_EXTRA_0");
    }
}
