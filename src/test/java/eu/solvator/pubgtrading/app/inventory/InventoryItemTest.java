/*
 * Robolectric tests of the screen for one inventory item. Each test finds an item by market hash
 * name in a fetched inventory and starts the screen through its public start method. It then
 * checks the title, the description HTML, the price and float views and the menu actions. The
 * favourite test continues through the market search into a listing screen. There the star set on
 * the item is shown and cleared, and the stored MarketItem count goes from one back to zero.
 */
package eu.solvator.pubgtrading.app.inventory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import eu.solvator.pubgtrading.app.AppTestBase;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.market.MarketAdapter;
import eu.solvator.pubgtrading.app.market.MarketFragment;
import eu.solvator.pubgtrading.app.market.MarketListingActivity;
import eu.solvator.pubgtrading.app.market.Screens;
import eu.solvator.pubgtrading.app.utils.wrapper.InventoryFetcher;
import eu.solvator.pubgtrading.app.utils.wrapper.InventoryItem;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketItem;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketListing;

public class InventoryItemTest extends AppTestBase {

    /** Opens the screen as a tap on the inventory card does. */
    static InventoryItemActivity open(String user, String app, String name) throws Exception {
        // Fetches the whole inventory of the user for the given app and scans it for an item whose
        // market hash name matches exactly; if names repeat, the first match wins.
        for (InventoryItem item : InventoryFetcher.fetchInventory(user, app))
            if (item.getMarketHashName().equals(name)) {
                // The bare host activity is used only to capture the intent that start() builds,
                // so the item screen gets exactly the extras start() puts in.
                Activity host = Robolectric.buildActivity(Activity.class).get();
                InventoryItemActivity.start(host, item);
                Intent intent = shadowOf(host).getNextStartedActivity();
                // setup() runs create, start and resume with that intent, so the views are filled
                // by the time a test reads them.
                return Robolectric.buildActivity(InventoryItemActivity.class, intent).setup().get();
            }
        // Reaching here means the fetched inventory has no item of that name, and the error names
        // it.
        throw new AssertionError(name);
    }

    @Test
    public void itemShowsDetailsAndOpensMarket() throws Exception {
        final InventoryItemActivity activity = open(BOB, "730", "AWP | Asiimov (Battle-Scarred)");
        // The title is a Spanned, and its first ForegroundColorSpan carries the item's name
        // colour. The description is compared as the exact HTML handed to the web view: tags
        // first, then the descriptions, then the rename notice.
        Spanned title = (Spanned) activity.getTitle();
        assertEquals("AWP | Asiimov (Battle-Scarred)", title.toString());
        assertEquals(Color.parseColor("#D2D2D2"), title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals("<span style='color: white;'>Tags: Sniper Rifle, Covert, Battle-Scarred</span><br><br>"
                        + "<span style='color: #ffffff;'>Exterior: Battle-Scarred<br><span style='color: #9DA1A9;'>The Operation Phoenix Weapon Case</span></span><br>"
                        + "<span style='color: red;'>This item has been renamed.</span>",
                shadowOf(activity.webView).getLastLoadDataWithBaseURL().data);
        // The float view gets the same 0.8123 as a float, compared with zero tolerance, while the
        // text view shows it with four decimals.
        assertEquals("Price: $52.1", activity.textCurrentPrice.getText().toString());
        assertEquals("Float: 0.8123", activity.textFloat.getText().toString());
        assertEquals(View.VISIBLE, activity.itemFloatView.getVisibility());
        assertEquals(0.8123f, activity.itemFloatView.getItemFloat(), 0f);
        Screens.waitForImage(activity.imageView);

        // The market action builds the listing URL from the app id and the URL-encoded market hash
        // name: spaces become %20, the bar %7C and the brackets %28 and %29.
        Screens.select(activity, R.id.action_show_market);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarketListingActivity.class.getName(), market.getComponent().getClassName());
        assertEquals("http://steamcommunity.com/market/listings/730/AWP%20%7C%20Asiimov%20%28Battle-Scarred%29", market.getStringExtra("EXTRA_LISTING_URL"));
    }

    @Test
    public void starFromTheInventoryIsTheOneOnTheListingFromTheMarketSearch() throws Exception {
        final InventoryItemActivity activity = open(ALICE, "578080", "School Shirt (White)");
        // The toast is checked at once, but the stored MarketItem count is polled until it reaches
        // one.
        waitFor(() -> Screens.menu(activity).findItem(R.id.action_favorite).isVisible());
        Screens.select(activity, R.id.action_favorite);
        assertEquals("Added to favorites.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> MarketItem.getter.get().countOf() == 1);

        // A fresh main screen on the market tab. The search for School must leave exactly one row,
        // and that row must be a MarketListing rather than a loading row, before it is tapped.
        MarketFragment fragment = Screens.open(ALICE, R.id.nav_market, MarketFragment.class);
        RecyclerView list = Screens.recycler(fragment.getView());
        MenuItem search = Screens.menu(fragment.getActivity()).findItem(R.id.search);
        search.expandActionView();
        ((SearchView) MenuItemCompat.getActionView(search)).setQuery("School", false);
        waitFor(() -> { Screens.layout(list); return list.getAdapter().getItemCount() == 1 && ((MarketAdapter) list.getAdapter()).getItem(0) instanceof MarketListing; });
        Screens.tap(list, 0);
        Intent next = shadowOf(fragment.getActivity()).getNextStartedActivity();
        // The listing is built from the intent the tap started, so it shows the same item the
        // inventory screen starred.
        final MarketListingActivity listing = Robolectric.buildActivity(MarketListingActivity.class, next).setup().get();
        waitFor(() -> Screens.menu(listing).findItem(R.id.action_favorite).isVisible());
        // The white star icon shows the listing already counts as a favourite, so selecting it
        // removes the stored entry and the count returns to zero.
        assertEquals(R.drawable.ic_star_white_24dp, shadowOf(Screens.menu(listing).findItem(R.id.action_favorite).getIcon()).getCreatedFromResId());
        Screens.select(listing, R.id.action_favorite);
        assertEquals("Removed from favorites.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> MarketItem.getter.get().countOf() == 0);
    }

    @Test
    public void itemWithoutPriceOrFloatHidesThePriceCard() throws Exception {
        // This item has neither price nor float: the price text, the float text, the float view
        // and the card holding them are all GONE.
        InventoryItemActivity activity = open("76561198000000003", "578080", "Floral Shirt");
        assertEquals(View.GONE, activity.textCurrentPrice.getVisibility());
        assertEquals(View.GONE, activity.textFloat.getVisibility());
        assertEquals(View.GONE, activity.itemFloatView.getVisibility());
        assertEquals(View.GONE, activity.cardViewPrice.getVisibility());
    }
}
