/*
 * Makes an item a favourite from its market listing, then checks that the signed-in dashboard
 * shows its card with price and change, and that the card's dialog leads to price alerts or back
 * to the listing. Screens opens the listing and the dashboard; card picks the favourite's row out
 * of the dashboard list once its picture has loaded.
 */
package eu.solvator.pubgtrading.app.dashboard.favorite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import eu.solvator.pubgtrading.app.AppTestBase;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.dashboard.MainDashboard;
import eu.solvator.pubgtrading.app.market.MarketListingActivity;
import eu.solvator.pubgtrading.app.market.Screens;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketItem;

public class FavouritesTest extends AppTestBase {

    private static final String AK = "http://steamcommunity.com/market/listings/730/AK-47%20%7C%20Redline%20(Field-Tested)";

    /** The dashboard card of the favourite once it shows its picture, or null. */
    private static View card(RecyclerView list, String name) {
        // Lays out the list first so its children reflect the adapter's current data; a row that
        // matches the title but has no picture yet gives null, which keeps waitFor polling.
        Screens.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.textViewName);
            View picture = list.getChildAt(i).findViewById(R.id.imageViewBitmap);
            if (title != null && name.equals(title.getText().toString()) && picture.getVisibility() == View.VISIBLE
                    && ((ImageView) picture).getDrawable() != null)
                return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void favouriteFromAListingShowsOnTheDashboardWithItsActions() throws Exception {
        final MarketListingActivity listing = Screens.listing(AK, "AK-47 | Redline (Field-Tested)");
        // The favourite action becomes visible only after the listing has loaded.
        waitFor(() -> Screens.menu(listing).findItem(R.id.action_favorite).isVisible());
        Screens.select(listing, R.id.action_favorite);
        // One stored favourite confirms the toggle was saved.
        waitFor(() -> MarketItem.getter.get().countOf() == 1);

        MainDashboard dashboard = Screens.open(ALICE, R.id.nav_dashboard, MainDashboard.class);
        RecyclerView list = Screens.recycler(dashboard.getView());
        waitFor(() -> card(list, "AK-47 | Redline (Field-Tested)") != null);
        View card = card(list, "AK-47 | Redline (Field-Tested)");
        assertEquals("$8.4", ((TextView) card.findViewById(R.id.textViewPrice)).getText().toString());
        assertEquals("4.9 %", ((TextView) card.findViewById(R.id.textViewChange)).getText().toString());

        // Action 0 opens price alerts with the item under MANAGER_EXTRA_0, action 1 opens the
        // listing by url; each dialog is dismissed so the next pass waits for a freshly shown one.
        for (int action = 0; action < 2; action++) {
            card.performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(2, dialog.getListView().getAdapter().getCount());
            shadowOf(dialog.getListView()).performItemClick(action);
            Intent next = shadowOf(dashboard.getActivity()).getNextStartedActivity();
            if (action == 0) {
                assertEquals(SetupPriceNotificationsActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(AK, ((MarketItem) next.getSerializableExtra("MANAGER_EXTRA_0")).getUrl());
            } else {
                assertEquals(MarketListingActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(AK, next.getStringExtra("EXTRA_LISTING_URL"));
            }
            dialog.dismiss();
        }
    }
}
