/*
 * Checks that the app's push messaging service turns a new-comment push message into a status-bar
 * notification, or into none. Each test has BOB post a comment through the server API with Jsoup,
 * signs in ALICE, and takes the push message that StandInServers queued for ALICE's token. It then
 * hands that message to MessagingService as a messaging-event intent under Robolectric and reads
 * the application's NotificationManager. The message map is copied into intent extras as it is, so
 * a test can change one field, such as id or commentId, to steer the service into another branch.
 */
package eu.solvator.pubgtrading.app.messaging;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eu.solvator.pubgtrading.app.AppTestBase;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.tradeoffers.details.TradeOfferDetailsActivity;
import standin.StandInServers;

public class MessagingServiceTest extends AppTestBase {

    /**
     * The application's own NotificationManager, the one the service posts to. Notifications stay
     * active across deliveries within a test, which is why the cases below cancel all of them
     * between deliveries.
     */
    private final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.application.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Bob comments from his phone, as the comment screen posts it. */
    private static void bobComments(String offerId, String text, String items) throws Exception {
        // Signs BOB in to get a session cookie and posts to the comment endpoint. The items string
        // goes in the offer field, and "{}" sends an empty object.
        String answer = Jsoup.connect("https://trading.example/pubgtrading/api/2/offers/postComment.php")
                .cookie("PHPSESSID", StandInServers.signIn(BOB)).method(Connection.Method.POST)
                .data("id", offerId).data("text", text).data("offer", items).execute().body();
        // The endpoint answers "0" on success, so a rejected post fails here rather than later as
        // a missing push message.
        assertEquals("0", answer);
    }

    /** The push host hands the message to the app's messaging service. */
    private static void deliver(Map<String, String> data) throws Exception {
        // Every entry of the message map becomes a string extra on the messaging-event intent.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (Map.Entry<String, String> entry : data.entrySet()) intent.putExtra(entry.getKey(), entry.getValue());
        // startCommand(0, 1) runs the start command with flags 0 and start id 1. Waiting until the
        // service stops itself means its handling of the message is over, so assertions made
        // afterwards see its final result.
        final MessagingService service = Robolectric.buildService(MessagingService.class, intent).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    private static Map<String, String> takeOne(String token) {
        // Removes the queued messages from StandInServers. Requiring exactly one makes a missing
        // or extra push fail the test.
        List<Map<String, String>> messages = StandInServers.takePushMessages(token);
        assertEquals(1, messages.size());
        return messages.get(0);
    }

    private StatusBarNotification waitForNotification() throws Exception {
        // Succeeds only when exactly one notification is active, so a notification left over from
        // an earlier delivery would block it.
        waitFor(() -> notifications.getActiveNotifications().length == 1);
        return notifications.getActiveNotifications()[0];
    }

    @Test
    public void newCommentOnOwnOfferPostsANotificationThatOpensTheOffer() throws Exception {
        bobComments("101", "Still looking for the coat?", "{\"578080\":[\"20002\"]}");
        signIn(ALICE);
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.application.getPackageName());
        // Resolving the action within the app package shows that the manifest routes it to
        // MessagingService, not only that the service works when started directly.
        assertEquals(MessagingService.class.getName(), RuntimeEnvironment.application.getPackageManager().resolveService(event, 0).serviceInfo.name);
        deliver(takeOne("push-token-alice"));

        StatusBarNotification posted = waitForNotification();
        // The tag carries the offer id 101 that the comment was posted on.
        assertEquals("COMMENT_TRADE_OFFER_101", posted.getTag());
        Notification notification = posted.getNotification();
        assertEquals("New comment on your trade offer", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Bob: Still looking for the coat?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.layout.notification_tradeoffer_comment, notification.contentView.getLayoutId());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TradeOfferDetailsActivity.class.getName(), open.getComponent().getClassName());
        // The offer id reaches the details activity as the extra "MANAGER_EXTRA_0".
        assertEquals("101", open.getStringExtra("MANAGER_EXTRA_0"));
    }

    @Test
    public void textFollowsTheMessageTypeAndTheComment() throws Exception {
        bobComments("102", "Price drop!", "{}");
        // An empty text with items attached leads to the items-only wording checked below.
        bobComments("101", "", "{\"578080\":[\"20002\"]}");
        signIn(ALICE);
        List<Map<String, String>> messages = StandInServers.takePushMessages("push-token-alice");
        // Messages come back in posting order, so the first one is the comment on offer 102.
        assertEquals("MESSAGE_NEW_COMMENT_FAVORITE", messages.get(0).get("id"));

        deliver(messages.get(0));
        Notification favorite = waitForNotification().getNotification();
        assertEquals("New comment on a favorite trade offer", favorite.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Bob: Price drop!", favorite.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        notifications.cancelAll();

        deliver(messages.get(1));
        Notification itemsOnly = waitForNotification().getNotification();
        assertEquals("Bob commented on your trade offer.", itemsOnly.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        notifications.cancelAll();

        // A copy whose commentId 999 matches no posted comment. The service then names no author
        // and attaches no custom layout.
        Map<String, String> gone = new HashMap<>(messages.get(1));
        gone.put("commentId", "999");
        deliver(gone);
        Notification unknown = waitForNotification().getNotification();
        assertEquals("Someone commented on your trade offer.", unknown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(unknown.contentView);
    }

    @Test
    public void nothingIsPostedWhenNewCommentNotificationsAreOffOrTheMessageIsOther() throws Exception {
        bobComments("101", "Hello?", "{}");
        signIn(ALICE);
        Map<String, String> message = takeOne("push-token-alice");

        Map<String, String> other = new HashMap<>(message);
        // A message id other than a comment message is ignored.
        other.put("id", "MESSAGE_BUMP");
        deliver(other);
        // commit writes the switch synchronously, so it is already off when the next message is
        // handled.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.application).edit().putBoolean("SWITCH_NOTIFY_NEW_COMMENTS", false).commit();
        deliver(message);
        // Each deliver waits for the service to stop, so zero here means nothing was posted, not
        // that posting was still pending.
        assertEquals(0, notifications.getActiveNotifications().length);
    }
}
