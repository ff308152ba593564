/*
 * Puts the user id into the start intent for ProfileActivity under a fixed extra key, and later
 * reads it from the activity's own intent into its userId field. readArguments throws
 * IntentExtraNotFoundException if the key is absent, so the activity must have been started with
 * an intent from createIntent or start.
 */
package eu.solvator.pubgtrading.app.tradeoffers.profile.intents;

import android.content.Context;
import android.content.Intent;

import eu.solvator.pubgtrading.app.tradeoffers.profile.ProfileActivity;
import eu.solvator.pubgtrading.processor.IntentExtraNotFoundException;

/**
 * Builds and reads the intent for ProfileActivity, carrying the user id.
 */
public class ProfileIntent {

    public static Intent createIntent(Context context, String userId) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("MANAGER_EXTRA_0", userId);
        return intent;
    }

    public static void start(Context context, String userId) {
        context.startActivity(createIntent(context, userId));
    }

    public static void readArguments(ProfileActivity activity) {
        Intent intent = activity.getIntent();
        if (!intent.hasExtra("MANAGER_EXTRA_0"))
            throw new IntentExtraNotFoundException("Required intent extra was not found");
        // The cast assumes a String was stored; a null id passes the key check and arrives as
        // null.
        activity.userId = (String) intent.getExtras().get("MANAGER_EXTRA_0");
    }
}
