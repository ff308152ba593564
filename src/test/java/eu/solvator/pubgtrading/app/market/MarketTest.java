/*
 * Tests of the market tab: the listings of the stored game, search, sort and opening a listing.
 * They also cover keeping the search across recreation, switching games by broadcast with pages of
 * fifty loaded as the list scrolls, and the failure toasts. The list is read as the first word of
 * each row's name, with "(loading)" for any item that is not a MarketListing, and polled until it
 * matches.
 */
package eu.solvator.pubgtrading.app.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import eu.solvator.pubgtrading.app.AppData;
import eu.solvator.pubgtrading.app.AppTestBase;
import eu.solvator.pubgtrading.app.MainActivity;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketListing;
import standin.StandInServers;

public class MarketTest extends AppTestBase {

    /**
     * Lays the list out first so the adapter binds, and names every item that is not a
     * MarketListing "(loading)".
     */
    private static List<String> names(RecyclerView list) {
        Screens.layout(list);
        List<String> names = new ArrayList<>();
        MarketAdapter adapter = (MarketAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++)
            names.add(adapter.getItem(i) instanceof MarketListing ? ((MarketListing) adapter.getItem(i)).getName().split(" ")[0] : "(loading)");
        return names;
    }

    /** Waits for the rows, given by the first word of their names. */
    private static void waitForList(final RecyclerView list, final String expected) throws Exception {
        try {
            // Rows are joined with single spaces, so the expected string lists them in display
            // order.
            waitFor(() -> String.join(" ", names(list)).equals(expected));
        } catch (AssertionError e) {
            // If waitFor gives up with an AssertionError, it is rethrown with the list as last
            // seen and the latest toast.
            throw new AssertionError("list " + names(list) + " toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void searchSortAndOpenListing() throws Exception {
        MarketFragment fragment = Screens.open(ALICE, R.id.nav_market, MarketFragment.class);
        RecyclerView list = Screens.recycler(fragment.getView());
        // the stored game (578080) by popularity; Floral Shirt has no price and is skipped, and
        // a page under 50 rows leaves no loading row behind
        waitForList(list, "Desperado Combat School Hotpants PLAYERUNKNOWN's");

        MenuItem search = Screens.menu(fragment.getActivity()).findItem(R.id.search);
        search.expandActionView();
        ((SearchView) MenuItemCompat.getActionView(search)).setQuery("pants", false);
        waitForList(list, "Combat Hotpants");

        // Price descending sorts the searched rows, and after the search collapses the whole list
        // keeps that order.
        Screens.select(fragment.getActivity(), R.id.sortmode_price_desc);
        waitForList(list, "Hotpants Combat");

        search.collapseActionView();
        waitForList(list, "PLAYERUNKNOWN's Hotpants School Combat Desperado");


        // Row 1 of the price-descending list is Hotpants. Its URL encodes the brackets as %28 and
        // %29, and the plain name goes in a separate extra.
        Screens.tap(list, 1);
        Intent next = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(MarketListingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://steamcommunity.com/market/listings/578080/Hotpants%20%28Black%29", next.getStringExtra("EXTRA_LISTING_URL"));
        assertEquals("Hotpants (Black)", next.getStringExtra("EXTRA_LISTING_NAME"));
    }

    @Test
    public void recreationKeepsTheSearch() throws Exception {
        MarketFragment fragment = Screens.open(ALICE, R.id.nav_market, MarketFragment.class);
        waitForList(Screens.recycler(fragment.getView()), "Desperado Combat School Hotpants PLAYERUNKNOWN's");
        MenuItem search = Screens.menu(fragment.getActivity()).findItem(R.id.search);
        search.expandActionView();
        ((SearchView) MenuItemCompat.getActionView(search)).setQuery("pants", false);

        // recreate() rebuilds the main screen, and idling the main looper lets the restored menu
        // and fragment settle before they are read.
        MainActivity activity = Screens.controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is taken from the app's toolbar, where the restored search item keeps its
        // expanded state and query.
        search = ((Toolbar) activity.findViewById(R.id.utils_toolbar)).getMenu().findItem(R.id.search);
        assertTrue(search.isActionViewExpanded());
        assertEquals("pants", ((SearchView) MenuItemCompat.getActionView(search)).getQuery().toString());
        // The recreated fragment shows the list filtered by the kept query.
        waitForList(Screens.recycler(activity.getCurrentFragment().getView()), "Combat Hotpants");
    }

    @Test
    public void sortOrdersAskTheServerForColumnAndDirection() throws Exception {
        MarketFragment fragment = Screens.open(ALICE, R.id.nav_market, MarketFragment.class);
        RecyclerView list = Screens.recycler(fragment.getView());
        waitForList(list, "Desperado Combat School Hotpants PLAYERUNKNOWN's");
        // Name orders are alphabetical, and price ascending gives the same order as the default
        // for these five items.
        Screens.select(fragment.getActivity(), R.id.sortmode_name_asc);
        waitForList(list, "Combat Desperado Hotpants PLAYERUNKNOWN's School");
        Screens.select(fragment.getActivity(), R.id.sortmode_price_asc);
        waitForList(list, "Desperado Combat School Hotpants PLAYERUNKNOWN's");
        Screens.select(fragment.getActivity(), R.id.sortmode_name_desc);
        waitForList(list, "School PLAYERUNKNOWN's Hotpants Desperado Combat");
        Screens.select(fragment.getActivity(), R.id.sortmode_default);
        waitForList(list, "Desperado Combat School Hotpants PLAYERUNKNOWN's");
    }

    @Test
    public void anotherGameLoadsThePageOfFiftyAfterAsTheListScrolls() throws Exception {
        MarketFragment fragment = Screens.open(ALICE, R.id.nav_market, MarketFragment.class);
        RecyclerView list = Screens.recycler(fragment.getView());
        waitForList(list, "Desperado Combat School Hotpants PLAYERUNKNOWN's");
        // The content-update broadcast with EXTRA_GAME 730 switches the game, and the new app id
        // is stored as the last market app id.
        LocalBroadcastManager.getInstance(fragment.getContext()).sendBroadcast(
                new Intent("eu.solvator.pubgtrading.ACTION_UPDATE_CONTENT").putExtra("EXTRA_GAME", "730"));
        // 53 items in 730: a full first page ends in a loading row
        waitFor(() -> names(list).size() == 51);
        assertEquals("730", AppData.GETTER.get().getLastMarketAppId());
        assertEquals(Arrays.asList("Operation", "AK-47", "AWP", "Sticker"), names(list).subList(0, 4));
        // Fifty listings fill positions 0 to 49, so the loading row sits at 50 and the count is
        // 51.
        assertEquals("(loading)", names(list).get(50));

        // Scrolling to the loading row asks for the next page. The three remaining listings
        // replace it, so 50 + 3 = 53 rows.
        list.scrollToPosition(50);
        waitFor(() -> names(list).size() == 53);
        MarketAdapter adapter = (MarketAdapter) list.getAdapter();
        // Sticker | Paging 01 is at index 3, so index 49 holds Paging 47 (3 + 46) and index 52
        // holds Paging 50.
        assertEquals("Sticker | Paging 47", ((MarketListing) adapter.getItem(49)).getName());
        // the short page ends the list: no loading row after it
        assertEquals("Sticker | Paging 50", ((MarketListing) adapter.getItem(52)).getName());
    }

    @Test
    public void failedPagesToastAndEndLoading() throws Exception {
        // The first page request answers too many requests, so the dedicated toast shows and the
        // list stays empty.
        StandInServers.tooManyRequests(1);
        MarketFragment fragment = Screens.open(ALICE, R.id.nav_market, MarketFragment.class);
        RecyclerView list = Screens.recycler(fragment.getView());
        // Each poll runs a layout pass, so the list is laid out while the toast is awaited.
        waitFor(() -> { Screens.layout(list); return ShadowToast.getTextOfLatestToast() != null; });
        assertEquals(RuntimeEnvironment.application.getString(R.string.toast_too_many_requests), ShadowToast.getTextOfLatestToast());
        // the failed page ends loading: the list stays empty until a refresh
        assertEquals(0, list.getAdapter().getItemCount());
        // Refresh asks for the first page again, and the list fills as on a normal start.
        Screens.select(fragment.getActivity(), R.id.refresh);
        waitForList(list, "Desperado Combat School Hotpants PLAYERUNKNOWN's");

        // other failures have the general toast
        StandInServers.failNext(1, 500);
        // With the next request failing with another error, refresh shows the general
        // listing-failed toast and leaves the list empty.
        Screens.select(fragment.getActivity(), R.id.refresh);
        String failed = RuntimeEnvironment.application.getString(R.string.toast_listing_loading_failed);
        waitFor(() -> { Screens.layout(list); return failed.equals(ShadowToast.getTextOfLatestToast()); });
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
