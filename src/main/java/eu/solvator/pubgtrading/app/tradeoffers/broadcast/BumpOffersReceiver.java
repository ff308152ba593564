/*
 * Reacts to a broadcast by posting a reminder notification to bump trade offers. Tapping the
 * notification opens MainActivity with extras that name the fragment to show and the place the
 * visit came from.
 */
package eu.solvator.pubgtrading.app.tradeoffers.broadcast;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;

import eu.solvator.pubgtrading.app.MainActivity;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.utils.ids.Identifiers;

public class BumpOffersReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context,
						  final Intent intent) {
		// The request code comes from Identifiers.next. FLAG_UPDATE_CURRENT makes a matching
		// existing PendingIntent take these extras.
		final PendingIntent pendingIntentOnClick = PendingIntent.getActivity(context,
				Identifiers.next(Identifiers.TYPE_REQUEST_CODE),
				new Intent(context, MainActivity.class)
						.putExtra("FRAGMENT_CLASS", "TradeOfferFragment")
						.putExtra("FRAGMENT_CLASS_FROM", "offers_bump_notification"),
				PendingIntent.FLAG_UPDATE_CURRENT);

		final NotificationCompat.Builder builderNotification = new NotificationCompat.Builder(context)
				.setContentTitle("Trade offers bump")
				.setContentText("Do not forget to bump your trade offers!")
				.setSmallIcon(R.drawable.ic_vertical_align_top_white_24dp)
				.setColor(Color.WHITE)
				.setContentIntent(pendingIntentOnClick)
				.setShowWhen(true)
				.setAutoCancel(true);

		// The notification is posted under the tag BUMP_NOTIFICATIONS with an id from
		// Identifiers.next. Because setAutoCancel is true, it is removed once the user taps it.
		NotificationManagerCompat.from(context)
				.notify("BUMP_NOTIFICATIONS", Identifiers.next(Identifiers.TYPE_NOTIFICATION_ID), builderNotification.build());
	}

}
