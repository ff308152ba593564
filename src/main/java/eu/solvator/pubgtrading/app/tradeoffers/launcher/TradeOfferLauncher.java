/*
 * Builds and starts the intent for NewTradeOfferActivity with a profile id, and reads that id back
 * into the activity. createIntent and injectExtras must agree on the extra key MANAGER_EXTRA_0.
 */
package eu.solvator.pubgtrading.app.tradeoffers.launcher;

import android.content.Context;
import android.content.Intent;

import eu.solvator.pubgtrading.app.tradeoffers.NewTradeOfferActivity;

public class TradeOfferLauncher {
    public static Intent createIntent(final Context context,
                                      final String profileId) {
        return new Intent(context, NewTradeOfferActivity.class)
        .putExtra("MANAGER_EXTRA_0", profileId);
    }

    public static void start(final Context context,
                             final String profileId) {
        context.startActivity(createIntent(context, profileId));
    }

    public static void injectExtras(final NewTradeOfferActivity activity) {
        // Expects the activity to have been started through createIntent. If the intent has no
        // extras, getExtras returns null and this line throws.
        activity.profileId = (String) activity.getIntent().getExtras()
                .get("MANAGER_EXTRA_0");
    }

}
