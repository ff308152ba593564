package eu.solvator.pubgtrading.app.tradeoffers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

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

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null)
                return type.cast(f);
        return null;
    }

    @Test
    public void tradeOffersScreenShowsBothTabsOpensOffersAndSearches() throws Exception {
        signedIn(ALICE);
        final MainActivity main = open(MainActivity.class, new Intent(app(), MainActivity.class));
        final TradeOffersFragment screen = (TradeOffersFragment) main.getCurrentFragment();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(main.getString(R.string.tradeoffers_tab_latest), tabs.getTabAt(0).getText());
        assertEquals(main.getString(R.string.tradeoffers_tab_default), tabs.getTabAt(1).getText());
        await(main, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return child(screen, LatestTradeOffersFragment.class) != null && child(screen, TradeOfferListFragment.class) != null
                        && "104,103,102,101".equals(offerIds(recycler(child(screen, LatestTradeOffersFragment.class))))
                        && "104,102,103,101".equals(offerIds(recycler(child(screen, TradeOfferListFragment.class))));
            }
        });
        final Fragment latest = child(screen, LatestTradeOffersFragment.class);
        final Fragment all = child(screen, TradeOfferListFragment.class);

        tap(main, recycler(latest), 0);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(TradeOfferDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("104", details.getStringExtra("MANAGER_EXTRA_0"));

        main.findViewById(R.id.floatingActionButtonOffers).performClick();
        Intent newOffer = shadowOf(main).getNextStartedActivity();
        assertEquals(NewTradeOfferActivity.class.getName(), newOffer.getComponent().getClassName());
        assertEquals(ALICE, newOffer.getStringExtra("MANAGER_EXTRA_0"));

        select(main, R.id.search);
        TradeOfferSearchActivity search = next(main, TradeOfferSearchActivity.class);
        ((EditText) search.findViewById(R.id.editText)).setText("black hotpants");
        search.findViewById(R.id.buttonSearch).performClick();
        final TradeOfferSearchResultsActivity results = next(search, TradeOfferSearchResultsActivity.class);
        await(results, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "104,101".equals(offerIds(recycler(results)));
            }
        });
        tap(results, recycler(results), 1);
        assertEquals("101", shadowOf(results).getNextStartedActivity().getStringExtra("MANAGER_EXTRA_0"));

        // another user removes an offer meanwhile: a swipe on the latest tab and the refresh item on the other tab show it
        Jsoup.connect("https://trading.example/pubgtrading/api/2/offers/removeOffer.php")
                .cookie("PHPSESSID", StandInServers.signIn(CAROL)).data("id", "104").execute();
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) latest.getView().findViewById(R.id.utils_swipe_refresh);
        assertTrue(swipe.isEnabled());
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        await(main, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "103,102,101".equals(offerIds(recycler(latest))) && !swipe.isRefreshing();
            }
        });
        assertEquals("104,102,103,101", offerIds(recycler(all)));
        tabs.getTabAt(1).select();
        select(main, R.id.refresh);
        await(main, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "102,103,101".equals(offerIds(recycler(all)));
            }
        });
    }

    @Test
    public void favouritesFollowTheFavouriteDialog() throws Exception {
        signedIn(ALICE);
        final MainActivity main = open(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("FRAGMENT_CLASS", "TradeOfferFavoriteFragment"));
        final FavoritesFragment favorites = (FavoritesFragment) main.getCurrentFragment();
        await(main, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "103,102".equals(offerIds(recycler(favorites)));
            }
        });
        tap(main, recycler(favorites), 0);
        assertEquals("103", shadowOf(main).getNextStartedActivity().getStringExtra("MANAGER_EXTRA_0"));

        final TradeOfferDetailsActivity details = open(TradeOfferDetailsActivity.class, TradeOfferDetailsIntents.createIntent(app(), "104"));
        await(details, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu(details).findItem(R.id.favorite).isVisible();
            }
        });
        assertEquals(R.drawable.ic_star_border_white_24dp, shadowOf(menu(details).findItem(R.id.favorite).getIcon()).getCreatedFromResId());
        select(details, R.id.favorite);
        awaitToast(details, R.string.toast_tradeoffer_favorite_add_success);
        await(main, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "104,103,102".equals(offerIds(recycler(favorites)));
            }
        });
        assertEquals(R.drawable.ic_star_white_24dp, shadowOf(menu(details).findItem(R.id.favorite).getIcon()).getCreatedFromResId());

        select(details, R.id.favorite);
        awaitToast(details, R.string.toast_tradeoffer_favorite_remove_success);
        await(main, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "103,102".equals(offerIds(recycler(favorites)));
            }
        });
        select(main, R.id.refresh);
        await(main, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "103,102".equals(offerIds(recycler(favorites)));
            }
        });
    }

    @Test
    public void offersWithNewCommentsAreMarkedReadWhenOpened() throws Exception {
        signedIn(ALICE);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(app(), "comments").setSmallIcon(R.drawable.unknown).build();
        notifications.notify("COMMENT_TRADE_OFFER_101", 1, notification);
        notifications.notify("COMMENT_TRADE_OFFER_102", 2, notification);

        final TradeOfferNewCommentsActivity list = open(TradeOfferNewCommentsActivity.class, new Intent(app(), TradeOfferNewCommentsActivity.class));
        await(list, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "101".equals(offerIds(recycler(list)));
            }
        });
        TextView comments = (TextView) recycler(list).getLayoutManager().findViewByPosition(0).findViewById(R.id.textViewComments);
        assertTrue(comments.getText().toString().contains("2"));

        tap(list, recycler(list), 0);
        TradeOfferDetailsActivity details = next(list, TradeOfferDetailsActivity.class);
        await(list, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recycler(list).getAdapter().getItemCount() == 0;
            }
        });
        assertFalse(list.isFinishing());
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
        ShadowToast.reset();
        MainActivity main = open(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("FRAGMENT_CLASS", "TradeOfferFavoriteFragment"));
        awaitToast(main, R.string.toast_tradeoffers_loading_failed);
        assertFalse(main.isFinishing());
    }
}
