/*
 * Tests of the market listing screen, opened from a listing URL and name through Screens.listing,
 * which waits until the price shows or the screen closes. They cover the price text, the monthly
 * change and the description HTML. They also cover the price graph and its range seek bar, the
 * sell offers, and the browser and favourite actions. The closing cases are a missing URL, no
 * lowest price and a too-many-requests answer.
 */
package eu.solvator.pubgtrading.app.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import eu.solvator.pubgtrading.app.AppTestBase;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketItem;
import standin.StandInServers;

public class MarketListingTest extends AppTestBase {

    /**
     * Listing URLs as the screen receives them, the app id then the URL-encoded market hash name;
     * the browser intent must carry this exact string.
     */
    static final String AK = "http://steamcommunity.com/market/listings/730/AK-47%20%7C%20Redline%20(Field-Tested)";
    static final String HOTPANTS = "http://steamcommunity.com/market/listings/578080/Hotpants%20(Black)";

    static MarketListingActivity open(String url, String name) throws Exception {
        return Screens.listing(url, name);
    }

    /**
     * Collects the text of each child's price view and skips children without one, so a commodity
     * yields an empty list.
     */
    private static List<String> offerPrices(MarketListingActivity activity) {
        List<String> prices = new ArrayList<>();
        for (int i = 0; i < activity.layout.getChildCount(); i++) {
            TextView price = activity.layout.getChildAt(i).findViewById(R.id.textView);
            if (price != null) prices.add(price.getText().toString());
        }
        return prices;
    }

    @Test
    public void listingShowsPriceGraphOffersAndTogglesFavourite() throws Exception {
        final MarketListingActivity activity = open(AK, "AK-47 | Redline (Field-Tested)");
        assertEquals("Current price: $8.4", activity.textCurrentPrice.getText().toString());
        // last month's average (8.2 .. 8.4) against the month before (7.8 .. 8.1)
        assertEquals("Monthly change: 4.9 %", activity.textMonthlyChange.getText().toString());
        assertEquals(View.VISIBLE, activity.textMonthlyChange.getVisibility());
        // The description HTML must hold the exterior and the grey collection line.
        assertTrue(shadowOf(activity.webView).getLastLoadDataWithBaseURL().data.contains("Exterior: Field-Tested<br><span style='color: #9DA1A9;'>The Phoenix Collection</span>"));
        assertEquals(View.VISIBLE, activity.cardGraph.getVisibility());
        assertTrue(activity.cacheView.getDrawable() != null);
        // The seek bar label is the first day of the shown range, formatted in English and UTC; at
        // progress 2 that day is 62 days before now.
        SimpleDateFormat day = new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar first = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        first.add(Calendar.DAY_OF_YEAR, -62);
        assertEquals(day.format(first.getTime()), activity.seekBarText.getText().toString());
        assertEquals(2, activity.seekBar.getProgress());
        Screens.waitForImage(activity.imageView);
        // The three sell offers are listed cheapest first.
        assertEquals(Arrays.asList("$8.4", "$8.45", "$8.6"), offerPrices(activity));

        // The browser action sends ACTION_VIEW with the listing URL unchanged.
        Screens.select(activity, R.id.action_browser);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(AK, browser.getDataString());

        waitFor(() -> Screens.menu(activity).findItem(R.id.action_favorite).isVisible());
        Screens.select(activity, R.id.action_favorite);
        assertEquals("Added to favorites.", ShadowToast.getTextOfLatestToast());
        // The stored favourite is found by its url column and keeps the listing name.
        waitFor(() -> MarketItem.getter.get().queryForEq("url", AK).size() == 1);
        assertEquals("AK-47 | Redline (Field-Tested)", MarketItem.getter.get().queryForAll().get(0).getName());

        Screens.select(activity, R.id.action_favorite);
        assertEquals("Removed from favorites.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> MarketItem.getter.get().countOf() == 0);
    }

    @Test
    public void commodityShowsNoOffersAndSeekBarRedrawsTheRange() throws Exception {
        MarketListingActivity activity = open(HOTPANTS, "Hotpants (Black)");
        assertEquals("Current price: $1.23", activity.textCurrentPrice.getText().toString());
        // A commodity listing has no individual offers, so no offer rows appear.
        assertEquals(new ArrayList<String>(), offerPrices(activity));
        android.graphics.drawable.Drawable month = activity.cacheView.getDrawable();
        // Moving the seek bar to 4 draws a new drawable, so its reference differs from the one
        // shown at first.
        activity.seekBar.setProgress(4);
        assertTrue(month != activity.cacheView.getDrawable());
        assertEquals(View.VISIBLE, activity.seekBarLayout.getVisibility());
    }

    @Test
    public void graphBelowTwoPointsFallsBackToTheWholeHistory() throws Exception {
        // one point in the last month and the last two months, three in the whole history
        MarketListingActivity activity = open("http://steamcommunity.com/market/listings/730/Sticker%20%7C%20Paging%2001", "Sticker | Paging 01");
        // The graph card still shows a drawable, drawn from the three points of the whole history.
        assertEquals(View.VISIBLE, activity.cardGraph.getVisibility());
        assertTrue(activity.cacheView.getDrawable() != null);
        // every shorter range would fall back the same way: no range slider
        assertEquals(View.GONE, activity.seekBarLayout.getVisibility());
    }

    @Test
    public void withoutUrlItCloses() {
        // The intent carries no EXTRA_LISTING_URL, and create() alone is enough for the screen to
        // finish itself.
        Intent intent = new Intent(RuntimeEnvironment.application, MarketListingActivity.class);
        assertTrue(Robolectric.buildActivity(MarketListingActivity.class, intent).create().get().isFinishing());
    }

    @Test
    public void loadingFailuresToastAndClose() throws Exception {
        // an item nobody sells has no lowest price
        MarketListingActivity activity = open("http://steamcommunity.com/market/listings/578080/Floral%20Shirt", "Floral Shirt");
        // Without a lowest price the screen shows the general failure toast and finishes.
        assertTrue(activity.isFinishing());
        assertEquals("Loading the item failed.", ShadowToast.getTextOfLatestToast());

        // One request answers too many requests, and the screen shows its dedicated toast rather
        // than the general one, then finishes.
        StandInServers.tooManyRequests(1);
        activity = open(AK, "AK-47 | Redline (Field-Tested)");
        assertTrue(activity.isFinishing());
        assertEquals(RuntimeEnvironment.application.getString(R.string.toast_too_many_requests), ShadowToast.getTextOfLatestToast());
    }
}
