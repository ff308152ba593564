/*
 * Drives the screens that change offers, for a signed-in user: creating an offer through the item
 * pickers, editing it, commenting, bumping it with its reminder, and removing it. Each test signs
 * in as ALICE or BOB and opens a screen. It then acts on that screen's views or menu and checks
 * three things: the toast, whether the screen finishes, and what the repository or a screen still
 * open underneath shows afterwards. The helpers find an item by market hash name in a list, run a
 * whole pick-and-return through a picker, find the offer card in the details, and read the ids of
 * the latest offers in order. Before any change, those ids are 104 to 101.
 */
package eu.solvator.pubgtrading.app.tradeoffers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.util.List;
import java.util.concurrent.TimeUnit;

import eu.solvator.pubgtrading.app.MainActivity;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.settings.SettingsData;
import eu.solvator.pubgtrading.app.tradeoffers.broadcast.BumpOffersReceiver;
import eu.solvator.pubgtrading.app.tradeoffers.comment.TradeOfferCommentActivity;
import eu.solvator.pubgtrading.app.tradeoffers.comment.intent.TradeOfferCommentIntents;
import eu.solvator.pubgtrading.app.tradeoffers.details.TradeOfferDetailsActivity;
import eu.solvator.pubgtrading.app.tradeoffers.details.TradeOfferDetailsCustomItem;
import eu.solvator.pubgtrading.app.tradeoffers.edit.TradeOfferEditActivity;
import eu.solvator.pubgtrading.app.tradeoffers.launcher.TradeOfferLauncher;
import eu.solvator.pubgtrading.app.tradeoffers.profile.ProfileActivity;
import eu.solvator.pubgtrading.app.tradeoffers.profile.intents.ProfileIntent;
import eu.solvator.pubgtrading.app.utils.offers.*;
import eu.solvator.pubgtrading.app.utils.wrapper.InventoryItem;

/** The changes a user makes to offers: new, edit, comment, bump, remove. */
public class TradeOfferChangesTest extends TradeOfferTestBase {

    /**
     * Scans the list for the first InventoryItem whose market hash name equals name and skips
     * entries of other types. Returns -1 when nothing matches, which is why callers test for >= 0
     * or for an exact index.
     */
    private static int position(RecyclerView list, String name) {
        List<Object> items = items(list);
        for (int i = 0; i < items.size(); i++)
            if (items.get(i) instanceof InventoryItem && name.equals(((InventoryItem) items.get(i)).getMarketHashName()))
                return i;
        return -1;
    }

    /** Picks the named item (found with the search, if any) in the picker the caller started and hands it back. */
    private static void pick(Activity caller, Class<? extends Activity> pickerClass, int requestCode, String search, final String name) throws Exception {
        // The request code ties the picker to the caller that started it. In these tests it is 1
        // for the inventory picker and 2 for the database picker.
        final Activity picker = openPicker(caller, pickerClass, requestCode);
        // The named item must be listed before anything else happens. The condition calls
        // recycler(picker) again on every check instead of holding one list.
        await(picker, () -> position(recycler(picker), name) >= 0);
        // With a search term the query is submitted, and the filtered list must then hold exactly
        // three entries with the wanted item third. For example, "trench" in the database picker
        // leaves the trench coat at index 2.
        if (search != null) {
            ((SearchView) menu(picker).findItem(R.id.search).getActionView()).setQuery(search, true);
            await(picker, () -> items(recycler(picker)).size() == 3 && position(recycler(picker), name) == 2);
        }
        // The position is looked up again here because a search changes the indices.
        tap(picker, recycler(picker), position(recycler(picker), name));
        // An item whose app id is not "-1" opens a choice dialog instead of returning at once. So
        // the picker must still be open, and the first dialog entry is chosen. An item with app id
        // "-1" skips this step.
        if (!"-1".equals(((InventoryItem) items(recycler(picker)).get(position(recycler(picker), name))).getAppId())) {
            assertFalse(picker.isFinishing());
            click(dialogList(), 0);
        }
        // Delivers the picker's result to the caller, which completes the round trip that the
        // caller's button started.
        returnResult(caller, picker);
    }

    /**
     * Returns the first custom item in the details list, which is the offer card, or null if the
     * list holds none yet.
     */
    private static TradeOfferDetailsCustomItem offerCard(TradeOfferDetailsActivity details) {
        for (Object item : items(recycler(details)))
            if (item instanceof TradeOfferDetailsCustomItem)
                return (TradeOfferDetailsCustomItem) item;
        return null;
    }

    /**
     * Joins the ids of the latest offers, fetched with "0" and null, in the order returned. For
     * example it gives "104,103,102,101" before any offer is added. An empty result gives an empty
     * string.
     */
    private static String latestIds() throws Exception {
        StringBuilder ids = new StringBuilder();
        for (TradeOffer offer : TradeOfferRepository.getLatestOffers("0", null))
            ids.append(ids.length() == 0 ? "" : ",").append(offer.getId());
        return ids.toString();
    }

    @Test
    public void newOfferIsPickedSavedAndShownInTheListsAndTheOwnProfile() throws Exception {
        signedIn(ALICE);
        final ProfileActivity profile = open(ProfileActivity.class, ProfileIntent.createIntent(app(), ALICE));
        // ALICE's profile starts with her single offer, 101.
        await(profile, () -> "101".equals(offerIds(recycler(profile))));

        // The profile stays open underneath so that it can be checked again after the save.
        cover(profile);
        final NewTradeOfferActivity offer = open(NewTradeOfferActivity.class, TradeOfferLauncher.createIntent(app(), ALICE));
        // Two offered items come from ALICE's inventory (request 1) and two wanted items come from
        // the database (request 2). Only the trench coat goes through the search path.
        offer.findViewById(R.id.button_tradeoffer_offer).performClick();
        pick(offer, ItemPickerActivityInventory.class, 1, null, "Keys");
        offer.findViewById(R.id.button_tradeoffer_offer).performClick();
        pick(offer, ItemPickerActivityInventory.class, 1, null, "Hotpants (Black)");
        offer.findViewById(R.id.button_tradeoffer_want).performClick();
        pick(offer, ItemPickerActivityDatabase.class, 2, "trench", "PLAYERUNKNOWN's Trench Coat");
        offer.findViewById(R.id.button_tradeoffer_want).performClick();
        pick(offer, ItemPickerActivityDatabase.class, 2, null, "Anything");
        ((TextView) offer.findViewById(R.id.editText)).setText("Keys and hotpants");
        select(offer, R.id.save);
        awaitToast(offer, R.string.toast_tradeoffer_saving_success);
        assertTrue(offer.isFinishing());

        // The saved offer gets id 105. It appears first both in the profile left open underneath
        // and in the latest list.
        await(profile, () -> "105,101".equals(offerIds(recycler(profile))));
        assertEquals("105,104,103,102,101", latestIds());
        // The lowercase query still finds the description "Keys and hotpants". Items keep the
        // order in which they were picked.
        TradeOffer saved = TradeOfferRepository.getOffers("0", "keys and hotpants").get(0);
        assertEquals("Keys,Hotpants (Black)", names(saved.getItemsOffer()));
        assertEquals("PLAYERUNKNOWN's Trench Coat,Anything", names(saved.getItemsWant()));
    }

    @Test
    public void offerWithoutItemsIsNotSavedAndDescriptionKeepsItsLimit() throws Exception {
        signedIn(ALICE);
        NewTradeOfferActivity offer = open(NewTradeOfferActivity.class, TradeOfferLauncher.createIntent(app(), ALICE));
        TextView description = offer.findViewById(R.id.editText);
        // The description is capped at 50 lines. Appending a 51st line and inserting a newline
        // inside the text are both refused, so the text stays exactly as it was.
        description.setText(lines(50));
        description.append("\n51");
        assertEquals(lines(50), description.getText().toString());
        description.getEditableText().insert(1, "\n1b");
        assertEquals(lines(50), description.getText().toString());
        // The limit label is formatted with the character count of the accepted text and the line
        // cap of 50.
        assertEquals(offer.getString(R.string.tradeoffers_new_offer_description_limit, lines(50).length(), 50),
                ((TextView) offer.findViewById(R.id.textViewLimit)).getText().toString());

        // Saving with no items picked fails, the screen stays open, and no offer is added to the
        // latest list.
        select(offer, R.id.save);
        awaitToast(offer, R.string.toast_tradeoffer_saving_failed);
        assertFalse(offer.isFinishing());
        assertEquals("104,103,102,101", latestIds());
    }

    @Test
    public void editedOfferShowsItsChangesInTheDetails() throws Exception {
        signedIn(ALICE);
        final TradeOfferDetailsActivity details = details("101", R.id.edit);
        select(details, R.id.edit);
        TradeOfferEditActivity edit = next(details, TradeOfferEditActivity.class);
        ItemPickerView want = edit.findViewById(R.id.picker_tradeoffer_want);
        // The edit screen starts with the offer's current wanted item. Clicking index 0 removes
        // it, and Anything is then picked in its place.
        assertEquals("PLAYERUNKNOWN's Trench Coat", names(want.getInventoryItems()));
        click(want, 0);
        edit.findViewById(R.id.button_tradeoffer_want).performClick();
        pick(edit, ItemPickerActivityDatabase.class, 2, null, "Anything");
        TextView description = edit.findViewById(R.id.editText);
        assertEquals("My black hotpants for the PLAYERUNKNOWN's Trench Coat.", description.getText().toString());
        description.setText("My black hotpants for anything.");
        select(edit, R.id.save);
        awaitToast(edit, R.string.toast_tradeoffer_saving_success);
        assertTrue(edit.isFinishing());

        // The details screen underneath must reload. The edited text has to appear both in the
        // card item and in the rendered row at position 1.
        await(details, () -> "My black hotpants for anything.".equals(offerCard(details).getText()));
        assertEquals("Hotpants (Black)", names(offerCard(details).getOfferInventoryItems()));
        assertEquals("Anything", names(offerCard(details).getWantInventoryItems()));
        assertEquals("My black hotpants for anything.", text(row(details, recycler(details), 1), R.id.textViewDescription));
    }

    @Test
    public void commentIsSentAndTheDetailsReloadWithIt() throws Exception {
        signedIn(BOB);
        final TradeOfferDetailsActivity details = details("101", R.id.comment);
        // Four rows before sending: the user card, the offer card and two existing comments.
        assertEquals(4, items(recycler(details)).size());
        select(details, R.id.comment);
        TradeOfferCommentActivity comment = next(details, TradeOfferCommentActivity.class);
        comment.editText.setText("Would you take camo pants?");
        comment.buttonTradeofferOffer.performClick();
        pick(comment, ItemPickerActivityInventory.class, 1, null, "Combat Pants (Camo)");
        select(comment, R.id.send);
        awaitToast(comment, R.string.toast_tradeoffer_comment_success);
        assertTrue(comment.isFinishing());

        // After the send, the reloaded list grows to five rows, and the new comment comes last at
        // index 4.
        await(details, () -> items(recycler(details)).size() == 5);
        TradeOfferComment sent = (TradeOfferComment) items(recycler(details)).get(4);
        assertEquals("Would you take camo pants?", sent.getText());
        assertEquals("Bob", sent.getUser().getName());
        assertEquals("Combat Pants (Camo)", names(sent.getItemsOffer()));
    }

    @Test
    public void commentTakesSixItemsAndTenLinesAndAnEmptyOneIsRefused() throws Exception {
        signedIn(BOB);
        TradeOfferCommentActivity comment = open(TradeOfferCommentActivity.class,
                TradeOfferCommentIntents.createIntent(app(), TradeOfferRepository.getOfferDetails("101")));
        // Each press of the offer button starts a picker. The test delivers a result straight
        // away, holding KEYS under INTENT_EXTRA_ITEM, without going through the picker's screen.
        for (int i = 1; i <= 6; i++) {
            assertEquals(View.VISIBLE, comment.buttonTradeofferOffer.getVisibility());
            comment.buttonTradeofferOffer.performClick();
            Intent started = shadowOf(comment).getNextStartedActivityForResult().intent;
            shadowOf(comment).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("INTENT_EXTRA_ITEM", InventoryItem.KEYS));
        }
        assertEquals(6, comment.pickerTradeofferOffer.getInventoryItems().size());
        // At six items the add button turns INVISIBLE. Removing one item makes it VISIBLE again,
        // so six is the cap.
        assertEquals(View.INVISIBLE, comment.buttonTradeofferOffer.getVisibility());
        click(comment.pickerTradeofferOffer, 0);
        assertEquals(5, comment.pickerTradeofferOffer.getInventoryItems().size());
        assertEquals(View.VISIBLE, comment.buttonTradeofferOffer.getVisibility());

        // Comments are capped at 10 lines, with the same refusal of appended and inserted lines as
        // the 50-line offer description.
        comment.editText.setText(lines(10));
        comment.editText.append("\n11");
        assertEquals(lines(10), comment.editText.getText().toString());
        comment.editText.getText().insert(1, "\n1b");
        assertEquals(lines(10), comment.editText.getText().toString());
        assertEquals(comment.getString(R.string.tradeoffers_comment_limit, lines(10).length(), 10), comment.textViewLimit.getText().toString());

        // Removes every item and clears the text, so the comment is empty and the send must be
        // refused.
        while (!comment.pickerTradeofferOffer.getInventoryItems().isEmpty())
            click(comment.pickerTradeofferOffer, 0);
        comment.editText.setText("");
        select(comment, R.id.send);
        awaitToast(comment, R.string.toast_tradeoffer_comment_failed);
        assertFalse(comment.isFinishing());
    }

    @Test
    public void bumpMovesTheOfferUpAndItsReminderOpensTheTradeOffers() throws Exception {
        signedIn(ALICE);
        final TradeOfferDetailsActivity details = details("101", R.id.bump);
        // Only the owner's menu shows bump, edit and remove. After a bump the bump entry is gone,
        // even when the details are opened again, and 101 moves to the top of the offers.
        assertEquals("comment,bump,edit,remove,refresh", shownItems(details));
        select(details, R.id.bump);
        awaitToast(details, R.string.toast_tradeoffer_bumping_success);
        await(details, () -> "comment,edit,remove,refresh".equals(shownItems(details)));
        assertEquals("101", TradeOfferRepository.getOffers("0", null).get(0).getId());
        assertEquals("comment,edit,remove,refresh", shownItems(details("101", R.id.edit)));

        // The bump schedules a reminder about four hours ahead. The one-minute tolerance covers
        // the time between scheduling and this check.
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        long inFourHours = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(4);
        assertTrue(Math.abs(alarm.triggerAtTime - inFourHours) < TimeUnit.MINUTES.toMillis(1));
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(BumpOffersReceiver.class.getName(), fired.getComponent().getClassName());
        ((BroadcastReceiver) Class.forName(fired.getComponent().getClassName()).newInstance()).onReceive(app(), fired);

        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // The default-screen preference is set to another screen first. That way, landing on
        // TradeOffersFragment proves the notification's intent chooses the screen itself.
        SettingsData.getter.get().getPreferences().edit().putString("CONTENT_LIST_OPEN_DEFAULT", "Referral code").apply();
        MainActivity main = open(MainActivity.class, tap);
        assertTrue(main.getCurrentFragment() instanceof TradeOffersFragment);
    }

    @Test
    public void bumpWithTheSettingOffSetsNoReminderAndARefusedBumpFails() throws Exception {
        signedIn(ALICE);
        // With SWITCH_NOTIFY_BUMP_OFFERS off, a successful bump schedules no alarm.
        SettingsData.getter.get().getPreferences().edit().putBoolean("SWITCH_NOTIFY_BUMP_OFFERS", false).apply();
        final TradeOfferDetailsActivity details = details("101", R.id.bump);
        select(details, R.id.bump);
        awaitToast(details, R.string.toast_tradeoffer_bumping_success);
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        // the server refuses a second bump within 4 hours
        ShadowToast.reset();
        // Calls onOptionsItemSelected directly because the bump entry is no longer shown after the
        // first bump.
        details.onOptionsItemSelected(menu(details).findItem(R.id.bump));
        awaitToast(details, R.string.toast_tradeoffer_bumping_failed);
    }

    @Test
    public void removedOfferLeavesTheListsAndTheProfileAndTheDetailsClose() throws Exception {
        signedIn(ALICE);
        final ProfileActivity profile = open(ProfileActivity.class, ProfileIntent.createIntent(app(), ALICE));
        await(profile, () -> "101".equals(offerIds(recycler(profile))));
        // Keeps the profile open underneath so its list can be checked after the removal.
        cover(profile);
        TradeOfferDetailsActivity details = details("101", R.id.remove);
        select(details, R.id.remove);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Removal waits for confirmation. The positive button sends it, and idle runs the work
        // that is pending before the toast is checked.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        awaitToast(details, R.string.toast_tradeoffer_remove_success);
        assertTrue(details.isFinishing());
        // After the removal the profile lists no offers but still has other rows, such as the user
        // card.
        await(profile, () -> offerIds(recycler(profile)).isEmpty() && !items(recycler(profile)).isEmpty());
        // Offer 101 is gone from the latest offers, leaving 104 to 102.
        assertEquals("104,103,102", latestIds());
    }
}
