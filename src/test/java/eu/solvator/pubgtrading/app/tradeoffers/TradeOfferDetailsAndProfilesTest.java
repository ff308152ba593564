/*
 * Checks what users see of offers and people: the details rows of offer 101 with their item and
 * user dialogs, the own profile in the main screen with its trade URL editor, profile screens for
 * the user and for others, and another user's inventory. Tests sign in as ALICE or BOB. They
 * compare rendered texts, the ids carried under MANAGER_EXTRA_0 in started intents, and which
 * views are visible. The helpers read the item names shown in an inventory list, and open the user
 * card's action dialog to choose one entry by its label.
 */
package eu.solvator.pubgtrading.app.tradeoffers;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import eu.solvator.pubgtrading.app.MainActivity;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.inventory.InventoryItemActivity;
import eu.solvator.pubgtrading.app.market.MarketListingActivity;
import eu.solvator.pubgtrading.app.tradeoffers.details.TradeOfferDetailsActivity;
import eu.solvator.pubgtrading.app.tradeoffers.profile.*;
import eu.solvator.pubgtrading.app.tradeoffers.profile.intents.InventoryViewIntent;
import eu.solvator.pubgtrading.app.tradeoffers.profile.intents.ProfileIntent;
import eu.solvator.pubgtrading.app.utils.offers.*;
import eu.solvator.pubgtrading.app.utils.wrapper.InventoryItem;

/** An offer's details with its user actions, the own and other users' profiles, another user's inventory. */
public class TradeOfferDetailsAndProfilesTest extends TradeOfferTestBase {

    /**
     * DAVE's inventory is the one that loads as private in the inventory test.
     */
    private static final String DAVE = "76561198000000004";
    /**
     * ALICE's stored trade URL. It is expected both as the target of the details' send-offer
     * action and as the first text in the profile's URL editor.
     */
    private static final String ALICE_TRADE_URL = "https://steamcommunity.com/tradeoffer/new/?partner=39734273&token=aLiCe001";

    /**
     * The double cast treats the inventory list's items as InventoryItem so that names can join
     * their market names.
     */
    @SuppressWarnings("unchecked")
    private static String shown(InventoryViewActivity inventory) {
        return names((List<InventoryItem>) (List<?>) items(recycler(inventory)));
    }

    /** Taps the user card and picks the entry of the user actions. */
    private static void userAction(Activity activity, RecyclerView list, int label) {
        // Row 0 of a details or profile list is the user card, and tapping it opens the action
        // dialog.
        tap(activity, list, 0);
        clickDialogEntry(activity.getString(label));
    }

    @Test
    public void detailsShowTheOfferAndOpenItemsAndUserActions() throws Exception {
        signedIn(BOB);
        final TradeOfferDetailsActivity details = details("101", R.id.favorite);
        // The rows are the user card, the offer card, then the comments by Bob and Carol. Prices
        // are formatted into the offer and want labels.
        assertEquals(4, items(recycler(details)).size());
        assertEquals("Alice", text(row(details, recycler(details), 0), R.id.textViewName));
        View card = row(details, recycler(details), 1);
        assertEquals(details.getString(R.string.tradeoffers_offer_price, "$1.23"), text(card, R.id.textViewOffer));
        assertEquals(details.getString(R.string.tradeoffers_want_price, "$25.5"), text(card, R.id.textViewWant));
        assertEquals("My black hotpants for the PLAYERUNKNOWN's Trench Coat.", text(card, R.id.textViewDescription));
        assertEquals("Bob", text(row(details, recycler(details), 2), R.id.textViewUser));
        assertEquals("Carol", text(row(details, recycler(details), 3), R.id.textViewUser));

        // As a viewer of someone else's offer, BOB sees no bump, edit or remove entries.
        assertEquals("comment,favorite,refresh", shownItems(details));

        // an offered item: its dialog shows the market
        click((ItemPickerView) row(details, recycler(details), 1).findViewById(R.id.offerPicker), 0);
        AlertDialog item = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Hotpants (Black)", ((TextView) item.findViewById(R.id.textViewName)).getText().toString());
        // The positive button of an offered item's dialog starts the market listing screen.
        item.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent market = started(details);
        assertEquals(MarketListingActivity.class.getName(), market.getComponent().getClassName());
        // an item of Bob's comment: with its float
        click((ItemPickerView) row(details, recycler(details), 2).findViewById(R.id.offerPicker), 0);
        item = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("AWP | Asiimov (Battle-Scarred)", ((TextView) item.findViewById(R.id.textViewName)).getText().toString());
        // In the dialog for the comment's item, the float view is visible.
        assertEquals(View.VISIBLE, item.findViewById(R.id.floatView).getVisibility());

        tap(details, recycler(details), 0);
        // The action dialog for another user's card in the details offers four entries. The other
        // user's own profile screen shows three.
        assertEquals(4, dialogList().getAdapter().getCount());
        clickDialogEntry(details.getString(R.string.tradeoffers_user_send_tradeoffer));
        Intent browser = started(details);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(ALICE_TRADE_URL, browser.getDataString());
        userAction(details, recycler(details), R.string.tradeoffers_user_view_inventory);
        Intent inventory = started(details);
        assertEquals(InventoryViewActivity.class.getName(), inventory.getComponent().getClassName());
        // The inventory screen receives ALICE's id as MANAGER_EXTRA_0.
        assertEquals(ALICE, inventory.getStringExtra("MANAGER_EXTRA_0"));
        userAction(details, recycler(details), R.string.tradeoffers_user_view_profile);
        assertEquals("http://steamcommunity.com/profiles/" + ALICE, started(details).getDataString());
        userAction(details, recycler(details), R.string.tradeoffers_user_view_app_profile);
        final ProfileActivity profile = next(details, ProfileActivity.class);
        // The app-profile action opens ProfileActivity for the user of the card, not for the
        // signed-in user.
        assertEquals(ALICE, profile.userId);
    }

    @Test
    public void ownProfileInTheMainScreenSavesAndGetsTheTradeUrl() throws Exception {
        signedIn(ALICE);
        // Opens the main screen on the profile fragment. Offer 101 must load there before its rows
        // are read.
        final MainActivity main = openMain("ProfileFragment");
        final ProfileFragment profile = (ProfileFragment) main.getCurrentFragment();
        await(main, () -> "101".equals(offerIds(recycler(profile))));
        // Row 1 of the own profile is the trade URL editor, placed after the user card and before
        // the offers.
        assertTrue(items(recycler(profile)).get(1) instanceof TradeOfferUrlCustomItem);
        View editor = row(main, recycler(profile), 1);
        TextView url = editor.findViewById(R.id.editText);
        assertEquals(ALICE_TRADE_URL, url.getText().toString());

        // A well-formed trade URL is saved and the server then returns it. A URL of another form
        // gets the failure toast.
        url.setText("https://steamcommunity.com/tradeoffer/new/?partner=1234&token=nEw2");
        editor.findViewById(R.id.buttonSave).performClick();
        awaitToast(main, R.string.toast_tradeoffer_url_saving_success);
        assertEquals("https://steamcommunity.com/tradeoffer/new/?partner=1234&token=nEw2", TradeOfferApi.fetchUserInfo(ALICE).getTradeUrl());
        url.setText("https://example.com/not-a-trade-url");
        editor.findViewById(R.id.buttonSave).performClick();
        awaitToast(main, R.string.toast_tradeoffer_url_saving_failed);

        // The get button opens the tradeoffers privacy page of the user's Steam profile.
        editor.findViewById(R.id.buttonGet).performClick();
        assertEquals("http://steamcommunity.com/profiles/" + ALICE + "/tradeoffers/privacy", started(main).getDataString());
        profile.getView().findViewById(R.id.utils_floating_button).performClick();
        assertEquals(NewTradeOfferActivity.class.getName(), started(main).getComponent().getClassName());
        // Row 2 is the first offer, so tapping it starts the details of 101.
        tap(main, recycler(profile), 2);
        assertEquals("101", started(main).getStringExtra("MANAGER_EXTRA_0"));
    }

    @Test
    public void profilesOfTheUserAndOfOthers() throws Exception {
        signedIn(ALICE);
        final ProfileActivity own = open(ProfileActivity.class, ProfileIntent.createIntent(app(), ALICE));
        await(own, () -> "101".equals(offerIds(recycler(own))));
        // Only the own profile has the URL editor row and a visible floating button for new
        // offers.
        assertTrue(items(recycler(own)).get(1) instanceof TradeOfferUrlCustomItem);
        assertEquals(View.VISIBLE, own.findViewById(R.id.utils_floating_button).getVisibility());

        final ProfileActivity other = open(ProfileActivity.class, ProfileIntent.createIntent(app(), BOB));
        // BOB's profile lists his offers 102 and 103 under his user card. It shows no URL editor
        // and hides the floating button.
        await(other, () -> "102,103".equals(offerIds(recycler(other))));
        assertEquals("Bob", ((TradeOfferUser) items(recycler(other)).get(0)).getName());
        assertFalse(items(recycler(other)).get(1) instanceof TradeOfferUrlCustomItem);
        assertEquals(View.GONE, other.findViewById(R.id.utils_floating_button).getVisibility());
        tap(other, recycler(other), 0);
        // On another user's profile the card's action dialog has three entries.
        assertEquals(3, dialogList().getAdapter().getCount());
        tap(other, recycler(other), 1);
        assertEquals("102", started(other).getStringExtra("MANAGER_EXTRA_0"));

        // An id the server does not know cannot load, so the screen shows the failure toast and
        // closes.
        ProfileActivity unknown = open(ProfileActivity.class, ProfileIntent.createIntent(app(), "123"));
        awaitToast(unknown, R.string.toast_tradeoffer_profile_loading_failed);
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void anotherUsersInventorySearchesSortsAndRefreshes() throws Exception {
        signedIn(ALICE);
        final InventoryViewActivity inventory = open(InventoryViewActivity.class, InventoryViewIntent.createIntent(app(), BOB));
        // BOB's inventory holds three items.
        await(inventory, () -> items(recycler(inventory)).size() == 3);
        ((SearchView) menu(inventory).findItem(R.id.search).getActionView()).setQuery("pants", false);
        assertEquals("Combat Pants (Camo),Hotpants (Black)", shown(inventory));
        // Sorting by price descending puts the hotpants first. Sorting by name ascending restores
        // alphabetical order.
        select(inventory, R.id.sortmode_price_desc);
        assertEquals("Hotpants (Black),Combat Pants (Camo)", shown(inventory));
        select(inventory, R.id.sortmode_name_asc);
        assertEquals("Combat Pants (Camo),Hotpants (Black)", shown(inventory));

        // a refresh loads the whole inventory again, in the chosen order
        select(inventory, R.id.refresh);
        await(inventory, () -> "Combat Pants (Camo),Hotpants (Black),PLAYERUNKNOWN's Trench Coat".equals(shown(inventory)));
        // Tapping an inventory row starts that item's own screen.
        tap(inventory, recycler(inventory), 0);
        assertEquals(InventoryItemActivity.class.getName(), started(inventory).getComponent().getClassName());

        InventoryViewActivity hidden = open(InventoryViewActivity.class, InventoryViewIntent.createIntent(app(), DAVE));
        // The private-profile message is compared as literal toast text rather than through a
        // string resource. Afterwards the inventory screen closes.
        await(hidden, () -> "This profile is private.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(hidden.isFinishing());
    }
}
