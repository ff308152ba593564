/*
 * Turns Firebase data messages about new comments on a trade offer, or on a favorited one, into a
 * system notification when the user's setting allows it. The message's own data supplies the type,
 * the comment id and the trade offer id. The comment is fetched, and the icons of its offered
 * items are downloaded before the notification is built. The title and text are chosen by message
 * type and by whether the comment and its text exist. A custom layout listing the item icons is
 * attached only when both the comment and the icons are available, and every path posts under a
 * tag derived from the trade offer id.
 */
package eu.solvator.pubgtrading.app.messaging;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import eu.solvator.java.utils.log.Logger;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.TradeOfferComments;
import eu.solvator.pubgtrading.app.settings.SettingsData;
import eu.solvator.pubgtrading.app.tradeoffers.details.intent.TradeOfferDetailsIntents;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferComment;
import eu.solvator.pubgtrading.app.utils.wrapper.InventoryItem;
import eu.solvator.utils.HtmlFormatter;
import eu.solvator.utils.ids.Identifiers;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.helper.StringUtil;

public class MessagingService extends FirebaseMessagingService {
	
	private static final String TAG = MessagingService.class.getSimpleName();
	
	private static final String MESSAGE_NEW_COMMENT = "MESSAGE_NEW_COMMENT";
	private static final String MESSAGE_NEW_COMMENT_FAVORITE = "MESSAGE_NEW_COMMENT_FAVORITE";
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		
		// The "id" data field selects the message type; any other value, or a missing field,
		// returns without posting anything.
		String messageId = remoteMessage.getData().get("id");
		if (!MESSAGE_NEW_COMMENT.equals(messageId) && !MESSAGE_NEW_COMMENT_FAVORITE.equals(messageId))
			return;
		
		if (SettingsData.getter.get().isNotifyNewComments()) {
			TradeOfferComment comment;
			
			try {
				// The fetch runs on the messaging thread; any failure leaves comment null, and the
				// notification falls back to the generic user text.
				comment = TradeOfferComment.fetch(remoteMessage.getData().get("commentId"));
			} catch (Exception e) {
				Logger.warn(TAG, "Failed getting comment", e);
				comment = null;
			}
			
			// bitmaps stays null when there is no comment, the comment has no offered items, or
			// any icon download throws; an empty item list yields a zero-length array, which
			// counts as non-null below.
			Bitmap[] bitmaps = null;
			if (comment != null) {
				ArrayList<InventoryItem> items = comment.getItemsOffer();
				if (items != null) {
					try {
						// One slot per offered item, in list order; Picasso's get() blocks until
						// each icon is loaded, so the downloads run one after another, and a
						// single IOException drops all of them.
						bitmaps = new Bitmap[items.size()];
						for (int i = 0, count = bitmaps.length; i < count; i++) {
							bitmaps[i] = Picasso.with(this)
									.load(items.get(i).getIconUrl())
									.get();
						}
					} catch (IOException e) {
						Logger.warn(TAG, "Failed getting images", e);
						bitmaps = null;
					}
				}
			}
			
			final String tradeOfferId = remoteMessage.getData().get("tradeOfferId");
			// The tag ties the notification to its trade offer, while the numeric id passed with
			// it comes from Identifiers.next on each post.
			final String tag = TradeOfferComments.commentKeyFor(tradeOfferId);
			
			// FLAG_ONE_SHOT lets the pending intent be sent only once; it opens the details screen
			// for the trade offer id from the message.
			PendingIntent pendingIntent = PendingIntent.getActivity(this,
					Identifiers.next(Identifiers.TYPE_REQUEST_CODE),
					TradeOfferDetailsIntents.createIntent(this, tradeOfferId),
					PendingIntent.FLAG_ONE_SHOT);
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
					.setContentTitle(getText(R.string.notification_tradeoffer_new_comment_title))
					.setTicker(getText(R.string.notification_tradeoffer_new_comment_title))
					.setSmallIcon(R.drawable.ic_chat_white_24dp)
					.setDefaults(NotificationCompat.DEFAULT_ALL)
					.setContentIntent(pendingIntent)
					.setCategory(NotificationCompat.CATEGORY_MESSAGE);
			
			// Auto-cancel is set only below API 23 (Android M).
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				builder.setAutoCancel(true);
			}
			
			// These calls replace the generic title and ticker set in the builder chain with the
			// one for the message type.
			if (MESSAGE_NEW_COMMENT.equals(messageId)) {
				builder
						.setContentTitle(getText(R.string.notification_tradeoffer_new_comment_title))
						.setTicker(getText(R.string.notification_tradeoffer_new_comment_title));
			} else {
				builder
						.setContentTitle(getText(R.string.notification_tradeoffer_favorite_new_comment_title))
						.setTicker(getText(R.string.notification_tradeoffer_favorite_new_comment_title));
			}
			
			// Three text cases: with no comment, a fixed per-type string; with a null or empty
			// comment text, a per-type string with the author's name; otherwise one shared string
			// with name and text. For example, a favorite message whose comment by "Ann" says "hi"
			// gets the message string, not a favorite one.
			if (comment == null) {
				if (MESSAGE_NEW_COMMENT.equals(messageId)) {
					builder.setContentText(getText(R.string.notification_tradeoffer_new_comment_text_user));
				} else {
					builder.setContentText(getText(R.string.notification_tradeoffer_favorite_new_comment_text_user));
				}
			} else {
				if (comment.getText() == null || comment.getText().isEmpty()) {
					if (MESSAGE_NEW_COMMENT.equals(messageId)) {
						builder.setContentText(
								HtmlFormatter.format(this, R.string.notification_tradeoffer_new_comment_text,
										comment.getUser().getName()));
					} else {
						builder.setContentText(
								HtmlFormatter.format(this, R.string.notification_tradeoffer_favorite_new_comment_text,
										comment.getUser().getName()));
					}
				} else {
					builder.setContentText(
							HtmlFormatter.format(this, R.string.notification_tradeoffer_new_comment_text_message,
									comment.getUser().getName(), comment.getText()));
				}
			}
			
			// A zero-length bitmap array still takes this branch and produces the custom layout
			// with no item views.
			if (comment != null && bitmaps != null) {
				RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_tradeoffer_comment);
				
				contentView.setTextViewText(R.id.textViewUser, comment.getUser().getName());
				contentView.setTextViewText(R.id.textViewUpdated, DateUtils.getRelativeTimeSpanString(this,
						comment.getUpdateDate().getTime()));
				
				String text = comment.getText();
				
				// isBlank also hides whitespace-only text, while the content text check above only
				// looks for null or empty, so such text still reaches the plain content text.
				if (StringUtil.isBlank(text)) {
					contentView.setViewVisibility(R.id.textView, View.GONE);
				} else {
					contentView.setTextViewText(R.id.textView, text);
				}
				
				// Each icon is set on its own inflated item layout and appended to the row in the
				// order of the offered items.
				for (Bitmap bitmap : bitmaps) {
					RemoteViews itemView = new RemoteViews(getPackageName(), R.layout.notification_tradeoffer_comment_item);
					itemView.setImageViewBitmap(R.id.imageView, bitmap);
					contentView.addView(R.id.offerLinearLayout, itemView);
				}
				
				builder.setContent(contentView);
				
				NotificationManagerCompat.from(this).notify(tag,
						Identifiers.next(Identifiers.TYPE_NOTIFICATION_ID), builder.build());
			} else {
				NotificationManagerCompat.from(this).notify(tag,
						Identifiers.next(Identifiers.TYPE_NOTIFICATION_ID), builder.build());
			}
		}
	}
}
