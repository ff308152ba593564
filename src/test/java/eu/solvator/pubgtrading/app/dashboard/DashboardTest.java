/*
 * Checks the dashboard's card list as a signed-in user sees it: the order of cards from each
 * provider, loading of a favourite's price and picture, taps, swipes, and reloads after outside
 * changes. Cards are read back as strings through CardLists and compared with texts such as
 * WELCOME and NEWS, while waitFor polls until the background loads settle. For ALICE a full list
 * holds six cards: welcome, new comments, the favourite when one is stored, then the three news
 * cards in any order; without a favourite it holds five.
 */
package eu.solvator.pubgtrading.app.dashboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import eu.solvator.pubgtrading.app.AppTestBase;
import eu.solvator.pubgtrading.app.CardLists;
import eu.solvator.pubgtrading.app.MainActivity;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.dashboard.favorite.FavoriteItemAdder;
import eu.solvator.pubgtrading.app.dashboard.favorite.SetupPriceNotificationsActivity;
import eu.solvator.pubgtrading.app.market.MarketListingActivity;
import eu.solvator.pubgtrading.app.tradeoffers.comment.TradeOfferNewCommentsActivity;
import eu.solvator.pubgtrading.app.tradeoffers.details.TradeOfferDetailsActivity;
import eu.solvator.pubgtrading.app.tradeoffers.details.intent.TradeOfferDetailsIntents;
import eu.solvator.pubgtrading.app.utils.CurrencyFormat;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketItem;
import eu.solvator.utils.callback.Callback;
import eu.solvator.utils.ui.container.adapter.dashboard.ItemInfo;
import standin.StandInServers;

public class DashboardTest extends AppTestBase {

    private static final String HOTPANTS = "http://steamcommunity.com/market/listings/578080/Hotpants%20(Black)";
    /**
     * Expected texts of the welcome card and the three news cards, in the form CardLists returns
     * them.
     */
    private static final String WELCOME = "Welcome! Add items to your favorites to follow their prices here. Swipe this card to the right to hide it.|";
    private static final List<String> NEWS = Arrays.asList(
            "Welcome to the trading board|Post what you offer and what you want; other players answer with comments.|",
            "Price alerts|Add a market item to your favorites and set price alerts for it.|",
            "Referral campaign|Pick your own referral code and invite your friends.|");

    /**
     * Set by openDashboard; card, cards and swipe all read from it, so openDashboard must run
     * first.
     */
    private MainActivity activity;

    private void openDashboard() {
        activity = CardLists.open("DashboardFragment");
    }

    private View card(int position) {
        return CardLists.card(activity, position);
    }

    private List<String> cards() {
        return CardLists.cards(activity);
    }

    private void waitForCards(final int count) throws Exception {
        // Matching the count alone is not enough: every news card must be in the list as well.
        waitFor(() -> cards().size() == count && cards().containsAll(NEWS));
    }

    /**
     * Swipes across the card's vertical centre: down at x 500, ten moves of dx/10 each 10 ms
     * apart, up at 500 + dx after 110 ms, so with dx 800 the finger ends at x 1300. The looper
     * then runs two seconds of time so the swipe animation and any removal finish.
     */
    private void swipe(View card, float dx) {
        RecyclerView list = CardLists.list(activity);
        float y = card.getTop() + card.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 500, y, 0));
        for (int step = 1; step <= 10; step++)
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, 500 + dx * step / 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 500 + dx, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void dashboardShowsTheCardsOfAllProvidersByPriority() throws Exception {
        signIn(ALICE);
        MarketItem.getter.get().create(new MarketItem("Hotpants (Black)", HOTPANTS));
        openDashboard();

        // Six cards and a dollar sign in the third mean the favourite's price has loaded, not just
        // its loading placeholder.
        waitFor(() -> cards().size() == 6 && cards().get(2).contains("$"));
        List<String> cards = cards();
        assertEquals(WELCOME, cards.get(0));
        assertEquals("2 new comments|", cards.get(1));
        assertEquals("Hotpants (Black)|$1.23|-11.4 %|", cards.get(2));
        // News order is not fixed, so the last three cards are compared as a set.
        assertEquals(new HashSet<>(NEWS), new HashSet<>(cards.subList(3, 6)));
        View favorite = card(2);
        ImageView picture = favorite.findViewById(R.id.imageViewBitmap);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, favorite.findViewById(R.id.loadingProgressBar).getVisibility());
        // Loading the favourite also loads the currency rates.
        assertTrue(CurrencyFormat.hasRates());

        // The loaded price, picture and loaded flag are written back to the stored item.
        MarketItem saved = MarketItem.getter.get().queryForAll().get(0);
        assertTrue(saved.isLoaded());
        assertEquals("$1.23", saved.getPrice());
        assertTrue(saved.hasPicture());

        // The new-comments card opens the list of offers with new comments.
        card(1).performClick();
        assertEquals(TradeOfferNewCommentsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favoriteTapOffersPriceAlertsOrTheListing() throws Exception {
        signIn(ALICE);
        MarketItem.getter.get().create(new MarketItem("Hotpants (Black)", HOTPANTS));
        openDashboard();
        waitFor(() -> cards().size() == 6 && cards().get(2).contains("$"));

        // A loaded favourite's tap offers two choices: item 0 opens price alerts with the item
        // under MANAGER_EXTRA_0, item 1 opens the market listing with its url and name.
        card(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        dialog.getListView().performItemClick(null, 0, 0);
        Intent alerts = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetupPriceNotificationsActivity.class.getName(), alerts.getComponent().getClassName());
        assertEquals(HOTPANTS, ((MarketItem) alerts.getSerializableExtra("MANAGER_EXTRA_0")).getUrl());
        // Built to show that the activity accepts that intent.
        assertNotNull(Robolectric.buildActivity(SetupPriceNotificationsActivity.class, alerts).setup().get());

        card(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent listing = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarketListingActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals(HOTPANTS, listing.getStringExtra("EXTRA_LISTING_URL"));
        assertEquals("Hotpants (Black)", listing.getStringExtra("EXTRA_LISTING_NAME"));
    }

    @Test
    public void favoritesAddedOrRemovedElsewhereReloadTheirCards() throws Exception {
        signIn(ALICE);
        openDashboard();
        waitForCards(5);

        // With no favourite the list has five cards; adding one through the adder must make the
        // open dashboard grow to six, and removing it brings it back to five.
        final FavoriteItemAdder adder = new FavoriteItemAdder(activity, null, "Hotpants (Black)", HOTPANTS);
        adder.loadItem(false, null);
        waitFor(adder::isLoaded);
        adder.toggleFavorite();
        waitFor(() -> cards().size() == 6 && cards().get(2).equals("Hotpants (Black)|$1.23|-11.4 %|"));

        // The adder is loaded again before the second toggle, and waits until it sees the item as
        // a favourite.
        adder.loadItem(false, null);
        waitFor(adder::isFavorite);
        adder.toggleFavorite();
        waitForCards(5);
        assertEquals("2 new comments|", cards().get(1));
    }

    @Test
    public void favoriteThatFailsToLoadKeepsItsLoadingCard() throws Exception {
        signIn(ALICE);
        // Server calls are made to answer with too many requests, so the favourite cannot load.
        StandInServers.tooManyRequests(1000);
        MarketItem.getter.get().create(new MarketItem("Hotpants (Black)", HOTPANTS));
        openDashboard();

        waitForCards(6);
        // Waits again after a pause so a late load would show; the card must still be the loading
        // one.
        Thread.sleep(500);
        waitForCards(6);
        assertEquals("Hotpants (Black)|Loading…||", cards().get(2));
        View favorite = card(2);
        assertEquals(View.VISIBLE, favorite.findViewById(R.id.loadingProgressBar).getVisibility());
        assertEquals(View.GONE, favorite.findViewById(R.id.imageViewBitmap).getVisibility());
        // performClick returns false, meaning the loading card has no click listener and offers no
        // dialog.
        assertFalse(favorite.performClick());
        assertFalse(MarketItem.getter.get().queryForAll().get(0).isLoaded());
    }

    @Test
    public void readingTheOfferRemovesTheNewCommentsCard() throws Exception {
        // BOB has one new comment; opening the details of offer 102 removes the comments card,
        // leaving four.
        signIn(BOB);
        openDashboard();
        waitForCards(5);
        assertEquals("1 new comment|", cards().get(1));

        TradeOfferDetailsActivity details = Robolectric.buildActivity(TradeOfferDetailsActivity.class,
                TradeOfferDetailsIntents.createIntent(activity, "102")).setup().get();
        waitFor(() -> cards().size() == 4);
        assertEquals(WELCOME, cards().get(0));
        assertFalse(details.isFinishing());
    }

    @Test
    public void welcomeCardSwipedRightIsHiddenForGood() throws Exception {
        signIn(ALICE);
        openDashboard();
        waitForCards(5);

        // A swipe to the left must leave the welcome card in place.
        swipe(card(0), -800);
        waitForCards(5);
        assertEquals(WELCOME, cards().get(0));

        // A swipe to the right hides it, and reopening the dashboard keeps it hidden, so the
        // comments card comes first.
        swipe(card(0), 800);
        waitForCards(4);
        assertFalse(cards().contains(WELCOME));

        openDashboard();
        waitForCards(4);
        assertEquals("2 new comments|", cards().get(0));
    }

    @Test
    public void newsCardOpensItsUrl() throws Exception {
        signIn(ALICE);
        openDashboard();
        waitForCards(5);
        List<String> cards = cards();
        // The second news card carries a link and the first does not, so a click on the first
        // returns false.
        View withUrl = card(cards.indexOf(NEWS.get(1)));
        View withoutUrl = card(cards.indexOf(NEWS.get(0)));

        assertFalse(withoutUrl.performClick());
        withUrl.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://steamcommunity.com/market/", view.getDataString());

        // Once no activity can handle the view intent, the click shows the browser-failed toast
        // instead.
        shadowOf(RuntimeEnvironment.application).checkActivities(true);
        withUrl.performClick();
        assertEquals(activity.getString(R.string.toast_browser_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncProviderLoadsTheRatesOnlyWhileMissing() throws Exception {
        signIn(ALICE);
        final List<Collection<? extends ItemInfo>> results = new ArrayList<>();
        Callback<Collection<? extends ItemInfo>> callback = (items, error) -> results.add(items);
        // This provider adds no cards; it only makes sure the currency rates are there.
        SyncDashboardProvider provider = new SyncDashboardProvider();

        assertFalse(CurrencyFormat.hasRates());
        // Rates missing: loading runs in the background, and the callback has not fired when
        // loadItems returns.
        provider.loadItems(RuntimeEnvironment.application, callback);
        assertTrue(results.isEmpty());
        waitFor(() -> results.size() == 1);
        assertTrue(CurrencyFormat.hasRates());
        assertTrue(results.get(0).isEmpty());

        // Rates present: the callback fires before loadItems returns, again with no items.
        provider.loadItems(RuntimeEnvironment.application, callback);
        assertEquals(2, results.size());
        assertTrue(results.get(1).isEmpty());
    }
}
