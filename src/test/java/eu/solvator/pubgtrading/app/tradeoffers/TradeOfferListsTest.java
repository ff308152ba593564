/*
 * Exercises the lists that show many offers: the trade offers screen with its latest and default
 * tabs, paging, search and refresh; the favourites; and the offers with new comment notifications.
 * It also covers the toasts shown when a load fails. To simulate another user changing offers, the
 * tests post to the offers API with that user's session cookie, so the lists must pick up changes
 * they did not make. child finds a tab fragment only once its view exists, and the await
 * conditions rely on that before reading its recycler.
 */
package eu.solvator.pubgtrading.app.tradeoffers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.TextView;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import eu.solvator.pubgtrading.app.MainActivity;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.tradeoffers.comment.TradeOfferNewCommentsActivity;
import eu.solvator.pubgtrading.app.tradeoffers.details.TradeOfferDetailsActivity;
import eu.solvator.pubgtrading.app.tradeoffers.details.intent.TradeOfferDetailsIntents;
import eu.solvator.pubgtrading.app.tradeoffers.favorite.FavoritesFragment;
import eu.solvator.pubgtrading.app.tradeoffers.search.TradeOfferSearchActivity;
import eu.solvator.pubgtrading.app.tradeoffers.search.TradeOfferSearchResultsActivity;
import standin.StandInServers;

/** The offer lists: the trade offers screen with its tabs and search, favourites, offers with new comments. */
public class TradeOfferListsTest extends TradeOfferTestBase {

    /**
     * Returns the first child fragment of the given type that already has a view. Returns null
     * until one has, so the conditions that use it stay false.
     */
    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null)
                return type.cast(f);
        return null;
    }

    /** A user changes offers on the server meanwhile (on another device). */
    private static void onServer(String user, String call, String... data) throws Exception {
        // Signs user in to get a PHPSESSID cookie and posts the call with it. Jsoup's data takes
        // alternating name and value arguments.
        Jsoup.connect("https://trading.example/pubgtrading/api/2/offers/" + call)
                .cookie("PHPSESSID", StandInServers.signIn(user)).data(data).post();
    }

    @Test
    public void tradeOffersScreenShowsBothPagedTabsOpensOffersAndSearches() throws Exception {
        // Carol saves nine more offers, making 13 in all. Their new ids, 105 to 113, all match
        // 1[01][0-9] in the patterns below.
        for (int i = 0; i < 9; i++)
            onServer(CAROL, "saveOffer.php", "offer", "{\"578080\":[\"30002\"]}", "want", "{\"-1\":[\"1000\"]}", "description", "more");
        signedIn(ALICE);
        final MainActivity main = open(MainActivity.class, new Intent(app(), MainActivity.class));
        final TradeOffersFragment screen = (TradeOffersFragment) main.getCurrentFragment();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(main.getString(R.string.tradeoffers_tab_latest), tabs.getTabAt(0).getText());
        assertEquals(main.getString(R.string.tradeoffers_tab_default), tabs.getTabAt(1).getText());
        // 13 offers: the second page of 10 loads when the list shows its end
        await(main, () -> child(screen, LatestTradeOffersFragment.class) != null && child(screen, TradeOfferListFragment.class) != null
                && offerIds(recycler(child(screen, LatestTradeOffersFragment.class))).matches("(1[01][0-9],){9}104,103,102,101")
                && offerIds(recycler(child(screen, TradeOfferListFragment.class))).matches("(1[01][0-9],){9}104,102,103,101"));
        final Fragment latest = child(screen, LatestTradeOffersFragment.class);
        final Fragment all = child(screen, TradeOfferListFragment.class);

        // Index 9 is the first row after the nine new offers, which is 104 in the latest tab.
        tap(main, recycler(latest), 9);
        Intent details = started(main);
        assertEquals(TradeOfferDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("104", details.getStringExtra("MANAGER_EXTRA_0"));

        main.findViewById(R.id.floatingActionButtonOffers).performClick();
        Intent newOffer = started(main);
        assertEquals(NewTradeOfferActivity.class.getName(), newOffer.getComponent().getClassName());
        // The new-offer intent carries the signed-in user's id.
        assertEquals(ALICE, newOffer.getStringExtra("MANAGER_EXTRA_0"));

        select(main, R.id.search);
        TradeOfferSearchActivity search = next(main, TradeOfferSearchActivity.class);
        ((EditText) search.findViewById(R.id.editText)).setText("black hotpants");
        search.findViewById(R.id.buttonSearch).performClick();
        final TradeOfferSearchResultsActivity results = next(search, TradeOfferSearchResultsActivity.class);
        // The search "black hotpants" returns offers 104 and 101.
        await(results, () -> "104,101".equals(offerIds(recycler(results))));
        tap(results, recycler(results), 1);
        assertEquals("101", started(results).getStringExtra("MANAGER_EXTRA_0"));

        back(main);
        // a swipe on the latest tab and the refresh item on the other tab show a removed offer gone
        onServer(CAROL, "removeOffer.php", "id", "104");
        // The refresh listener sits in the private mListener field and is invoked by reflection.
        // setRefreshing(true) only shows the indicator and does not notify the listener.
        final SwipeRefreshLayout swipe = latest.getView().findViewById(R.id.utils_swipe_refresh);
        assertTrue(swipe.isEnabled());
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The latest tab loses 104, and the refresh indicator must be off again.
        await(main, () -> offerIds(recycler(latest)).matches("(1[01][0-9],){9}103,102,101") && !swipe.isRefreshing());
        // The default tab keeps 104 until its own refresh is selected.
        assertTrue(offerIds(recycler(all)).endsWith("104,102,103,101"));
        tabs.getTabAt(1).select();
        select(main, R.id.refresh);
        await(main, () -> offerIds(recycler(all)).matches("(1[01][0-9],){9}102,103,101"));
    }

    @Test
    public void favouritesFollowTheFavouriteDialog() throws Exception {
        signedIn(ALICE);
        // Opens the main screen on the favourites, which start as 103 and 102 for ALICE.
        final MainActivity main = openMain("TradeOfferFavoriteFragment");
        final FavoritesFragment favorites = (FavoritesFragment) main.getCurrentFragment();
        await(main, () -> "103,102".equals(offerIds(recycler(favorites))));
        tap(main, recycler(favorites), 0);
        assertEquals("103", started(main).getStringExtra("MANAGER_EXTRA_0"));

        cover(main);
        final TradeOfferDetailsActivity details = details("104", R.id.favorite);
        // The star icon's resource shows the favourite state: the outline before adding and the
        // filled star after.
        assertEquals(R.drawable.ic_star_border_white_24dp, shadowOf(menu(details).findItem(R.id.favorite).getIcon()).getCreatedFromResId());
        select(details, R.id.favorite);
        awaitToast(details, R.string.toast_tradeoffer_favorite_add_success);
        // The favourites list in the main screen, still open underneath the details, updates after
        // each toggle.
        await(main, () -> "104,103,102".equals(offerIds(recycler(favorites))));
        assertEquals(R.drawable.ic_star_white_24dp, shadowOf(menu(details).findItem(R.id.favorite).getIcon()).getCreatedFromResId());

        select(details, R.id.favorite);
        awaitToast(details, R.string.toast_tradeoffer_favorite_remove_success);
        await(main, () -> "103,102".equals(offerIds(recycler(favorites))));
        back(main);
        // A favourite that ALICE adds on the server shows up only after a refresh of the
        // favourites.
        onServer(ALICE, "addFavoriteOffer.php", "id", "104");
        select(main, R.id.refresh);
        await(main, () -> "104,103,102".equals(offerIds(recycler(favorites))));
    }

    @Test
    public void offersWithNewCommentsAreMarkedReadWhenOpened() throws Exception {
        signedIn(ALICE);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts two comment notifications, tagged for offers 101 and 102 with ids 1 and 2.
        Notification notification = new Notification.Builder(app(), "comments").setSmallIcon(R.drawable.unknown).build();
        notifications.notify("COMMENT_TRADE_OFFER_101", 1, notification);
        notifications.notify("COMMENT_TRADE_OFFER_102", 2, notification);

        final TradeOfferNewCommentsActivity list = open(TradeOfferNewCommentsActivity.class, new Intent(app(), TradeOfferNewCommentsActivity.class));
        // Only offer 101 is listed, and its comment count text contains 2.
        await(list, () -> "101".equals(offerIds(recycler(list))));
        TextView comments = recycler(list).getLayoutManager().findViewByPosition(0).findViewById(R.id.textViewComments);
        assertTrue(comments.getText().toString().contains("2"));

        tap(list, recycler(list), 0);
        TradeOfferDetailsActivity details = next(list, TradeOfferDetailsActivity.class);
        // Opening 101 empties the list, yet the list screen stays open behind the details.
        await(list, () -> recycler(list).getAdapter().getItemCount() == 0);
        assertFalse(list.isFinishing());
        // Only the notification of the opened offer is cancelled, and the one for 102 remains.
        assertNull(shadowOf(notifications).getNotification("COMMENT_TRADE_OFFER_101", 1));
        assertNotNull(shadowOf(notifications).getNotification("COMMENT_TRADE_OFFER_102", 2));
        assertFalse(details.isFinishing());
    }

    @Test
    public void serverErrorsShowTheScreensToasts() throws Exception {
        signedIn(ALICE);
        // an offer the server does not know: the details close
        TradeOfferDetailsActivity details = open(TradeOfferDetailsActivity.class, TradeOfferDetailsIntents.createIntent(app(), "999"));
        awaitToast(details, R.string.toast_tradeofferdetails_loading_failed);
        assertTrue(details.isFinishing());

        // the server forgot the session: the new comments screen closes, the favourites stay
        StandInServers.reset();
        TradeOfferNewCommentsActivity list = open(TradeOfferNewCommentsActivity.class, new Intent(app(), TradeOfferNewCommentsActivity.class));
        awaitToast(list, R.string.toast_tradeoffer_new_comments_failed);
        assertTrue(list.isFinishing());
        // Clears the comments failure toast so that the main screen's check can only match its own
        // toast.
        ShadowToast.reset();
        MainActivity main = openMain("TradeOfferFavoriteFragment");
        awaitToast(main, R.string.toast_tradeoffers_loading_failed);
        // A failed favourites load keeps the main screen open, unlike the new comments screen.
        assertFalse(main.isFinishing());
    }
}
