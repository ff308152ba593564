/*
 * Robolectric tests of the inventory tab: loading by an entered id or the signed-in user's own
 * inventory, search filtering, the sort orders and refresh. They also cover the overview and
 * change-user menu actions and the error toasts. Each grid state is read off the bound cards as
 * one string and polled until it matches, since loading finishes asynchronously.
 */
package eu.solvator.pubgtrading.app.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import eu.solvator.pubgtrading.app.AppData;
import eu.solvator.pubgtrading.app.AppTestBase;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.market.Screens;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferSession;
import eu.solvator.pubgtrading.app.utils.wrapper.InventoryItem;
import standin.StandInServers;

public class InventoryTest extends AppTestBase {

    /** The grid as shown: name, count and price of each card. */
    private static List<String> grid(RecyclerView list) {
        // Without a layout pass the RecyclerView has no bound card views, and findViewByPosition
        // returns null.
        Screens.layout(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A position not laid out gives a null card, which text() turns into "?" so the row
            // still shows in the comparison.
            View card = list.getLayoutManager().findViewByPosition(i);
            // Only the first word of the name is kept. A row reads like Hotpants||$1.23, with an
            // empty count for a single item and ×2 for a stack of two.
            rows.add(text(card, R.id.text_item_inventory_name).split(" ")[0] + "|" + text(card, R.id.text_item_inventory_count)
                    + "|" + text(card, R.id.text_item_inventory_price));
        }
        return rows;
    }

    private static String text(View card, int id) {
        return card == null ? "?" : ((TextView) card.findViewById(id)).getText().toString();
    }

    /** Waits for the cards, each as first word of the name|count|price. */
    private static void waitForGrid(RecyclerView list, String rows) throws Exception {
        try {
            // Rows are joined with single spaces, so the expected string lists cards in display
            // order.
            waitFor(() -> String.join(" ", grid(list)).equals(rows));
        } catch (AssertionError e) {
            // If waitFor gives up with an AssertionError, it is rethrown with the grid as last
            // seen and the latest toast.
            throw new AssertionError("grid " + grid(list) + " toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Types the id into the entry field and clicks Load, as a user would.
     */
    private static void load(InventoryFragment fragment, String id) {
        ((EditText) fragment.getView().findViewById(R.id.editTextId)).setText(id);
        fragment.getView().findViewById(R.id.buttonLoad).performClick();
    }

    @Test
    public void enteredIdLoadsGridThatSearchesSortsAndOpens() throws Exception {
        InventoryFragment fragment = Screens.open(ALICE, R.id.nav_inventory, InventoryFragment.class);
        View view = fragment.getView();
        // Before a load only the id entry shows. After it the entry hides and the id is stored as
        // the last inventory id.
        assertEquals(View.VISIBLE, view.findViewById(R.id.layoutEnterId).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.recycler_content).getVisibility());
        load(fragment, BOB);
        RecyclerView list = Screens.recycler(view);
        waitForGrid(list, "PLAYERUNKNOWN's||$25.5 Combat||$0.12 Hotpants||$1.23");
        assertEquals(BOB, AppData.GETTER.get().getLastInventoryId());
        assertEquals(View.GONE, view.findViewById(R.id.layoutEnterId).getVisibility());

        MenuItem search = Screens.menu(fragment.getActivity()).findItem(R.id.search);
        search.expandActionView();
        ((SearchView) MenuItemCompat.getActionView(search)).setQuery("PANTS", false);
        waitForGrid(list, "Combat||$0.12 Hotpants||$1.23");
        // The sort applies to the filtered rows, and after the search collapses the full list
        // keeps the chosen order.
        Screens.select(fragment.getActivity(), R.id.sortmode_price_desc);
        waitForGrid(list, "Hotpants||$1.23 Combat||$0.12");
        search.collapseActionView();
        waitForGrid(list, "PLAYERUNKNOWN's||$25.5 Hotpants||$1.23 Combat||$0.12");

        // Position 1 in price-descending order is Hotpants, so the item screen receives that
        // InventoryItem as its serializable extra.
        Screens.tap(list, 1);
        Intent item = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(InventoryItemActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("Hotpants (Black)", ((InventoryItem) item.getSerializableExtra("EXTRA_ITEM")).getMarketHashName());

    }

    @Test
    public void ownInventoryMergesCommoditiesAndChangeUserAsksAgain() throws Exception {
        InventoryFragment fragment = Screens.open(ALICE, R.id.nav_inventory, InventoryFragment.class);
        // Waits until the trade offer session reports a nonzero steam id before the own-user
        // button is tapped.
        waitFor(() -> TradeOfferSession.getSteamId() != 0);
        fragment.getView().findViewById(R.id.layoutButtonUser).performClick();
        RecyclerView list = Screens.recycler(fragment.getView());
        // Two School items are merged into one card with count ×2 and the unit price $0.45.
        waitForGrid(list, "School|\u00d72|$0.45 Hotpants||$1.23 Desperado||$0.09");
        assertEquals(ALICE, AppData.GETTER.get().getLastInventoryId());

        Screens.select(fragment.getActivity(), R.id.overview);
        Intent overview = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(InventoryOverviewActivity.class.getName(), overview.getComponent().getClassName());
        assertEquals(ALICE, overview.getStringExtra("EXTRA_ITEM_USER"));
        // The overview gets the total over all items, 0.45 × 2 + 1.23 + 0.09 = 2.22. The count is
        // 4 = 2 + 1 + 1, so each item in a stack is counted.
        assertEquals(0.45 * 2 + 1.23 + 0.09, overview.getDoubleExtra("EXTRA_ITEM_PRICE", 0), 1e-9);
        assertEquals(4, overview.getIntExtra("EXTRA_ITEM_COUNT", 0));

        // Change user brings back the id entry, hides the grid and clears the stored last
        // inventory id.
        Screens.select(fragment.getActivity(), R.id.change_user);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.layoutEnterId).getVisibility());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.recycler_content).getVisibility());
        assertEquals("", AppData.GETTER.get().getLastInventoryId());
    }

    @Test
    public void sortOrdersAndRefresh() throws Exception {
        InventoryFragment fragment = Screens.open(ALICE, R.id.nav_inventory, InventoryFragment.class);
        load(fragment, BOB);
        RecyclerView list = Screens.recycler(fragment.getView());
        waitForGrid(list, "PLAYERUNKNOWN's||$25.5 Combat||$0.12 Hotpants||$1.23");
        // Name orders compare whole names, and sortmode_default restores the order first shown
        // after loading.
        Screens.select(fragment.getActivity(), R.id.sortmode_name_asc);
        waitForGrid(list, "Combat||$0.12 Hotpants||$1.23 PLAYERUNKNOWN's||$25.5");
        Screens.select(fragment.getActivity(), R.id.sortmode_name_desc);
        waitForGrid(list, "PLAYERUNKNOWN's||$25.5 Hotpants||$1.23 Combat||$0.12");
        Screens.select(fragment.getActivity(), R.id.sortmode_price_asc);
        waitForGrid(list, "Combat||$0.12 Hotpants||$1.23 PLAYERUNKNOWN's||$25.5");
        Screens.select(fragment.getActivity(), R.id.sortmode_default);
        waitForGrid(list, "PLAYERUNKNOWN's||$25.5 Combat||$0.12 Hotpants||$1.23");
        // a refresh loads the inventory again and keeps the sort order
        Screens.select(fragment.getActivity(), R.id.sortmode_price_asc);
        Screens.select(fragment.getActivity(), R.id.refresh);
        waitForGrid(list, "Combat||$0.12 Hotpants||$1.23 PLAYERUNKNOWN's||$25.5");
    }

    @Test
    public void errorTextOfTheAnswerOrAGeneralToastIsShown() throws Exception {
        InventoryFragment fragment = Screens.open(ALICE, R.id.nav_inventory, InventoryFragment.class);
        // The answer for this id carries its own error text, which is shown as the toast. The grid
        // stays empty but visible.
        load(fragment, "76561198000000004");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This profile is private.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Screens.recycler(fragment.getView()).getAdapter().getItemCount());
        assertTrue(fragment.getView().findViewById(R.id.recycler_content).isShown());

        // other failures have the general toast
        StandInServers.failNext(1, 500);
        // With the next request made to fail, refresh shows the general loading-failed string
        // instead of an answer text, and the grid is left empty.
        Screens.select(fragment.getActivity(), R.id.refresh);
        String failed = RuntimeEnvironment.application.getString(R.string.toast_inventory_loading_failed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Screens.recycler(fragment.getView()).getAdapter().getItemCount());
    }
}
