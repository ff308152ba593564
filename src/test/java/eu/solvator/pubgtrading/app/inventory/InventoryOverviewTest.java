/*
 * Tests of the inventory overview screen, which is started with a total value, an item count and a
 * user id. Each visit stores one InventoryHistoryPoint for that user. The value graph shows once
 * two stored values differ, and the clear action deletes only that user's points.
 */
package eu.solvator.pubgtrading.app.inventory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import eu.solvator.pubgtrading.app.AppTestBase;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.market.Screens;
import eu.solvator.pubgtrading.app.utils.wrapper.InventoryHistoryPoint;

public class InventoryOverviewTest extends AppTestBase {

    /**
     * Starts the overview through its public start method on a bare host and returns the
     * controller, so a test can go on driving the lifecycle.
     */
    private static ActivityController<InventoryOverviewActivity> visit(double value, int count, String user) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).get();
        InventoryOverviewActivity.start(host, value, count, user);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(InventoryOverviewActivity.class, intent).setup();
    }

    /**
     * Counts the stored history points whose user column equals the given id.
     */
    private static long points(String user) throws Exception {
        return InventoryHistoryPoint.getter.get().queryForEq("user", user).size();
    }

    @Test
    public void visitsBuildTheHistoryGraphAndClearRemovesIt() throws Exception {
        // A point stored for another user lets the test check that clearing leaves it in place.
        InventoryHistoryPoint.getter.get().create(new InventoryHistoryPoint(new Date(0), 5, ALICE));
        InventoryOverviewActivity first = visit(26.85, 3, BOB).get();
        assertEquals("Value of the items: $26.85", first.textViewItemValue.getText().toString());
        assertEquals("Number of items: 3", first.textViewItemCount.getText().toString());
        // After the first visit there is one point, and the view holding the graph stays GONE.
        waitFor(() -> points(BOB) == 1);
        assertEquals(View.GONE, first.cacheView.getVisibility());

        // A second visit with 30 against the earlier 26.85 gives two differing points, so the
        // graph view turns visible.
        final InventoryOverviewActivity second = visit(30, 4, BOB).get();
        waitFor(() -> second.cacheView.getVisibility() == View.VISIBLE);
        assertEquals("Value history", second.textViewValueHistory.getText().toString());
        assertEquals(2, points(BOB));

        Screens.select(second, R.id.action_clearHistory);
        assertEquals("Value history cleared.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> points(BOB) == 0);
        assertEquals(1, points(ALICE));
    }

    @Test
    public void sameValueDrawsNoGraphAndRecreationSavesNoPoint() throws Exception {
        visit(26.85, 3, BOB);
        waitFor(() -> points(BOB) == 1);
        ActivityController<InventoryOverviewActivity> again = visit(26.85, 3, BOB);
        waitFor(() -> points(BOB) == 2);
        Bundle state = new Bundle();
        // Save, pause, stop and destroy, then setup(state) with that bundle, as happens on
        // recreation.
        again.saveInstanceState(state).pause().stop().destroy();
        InventoryOverviewActivity restored = Robolectric.buildActivity(InventoryOverviewActivity.class, again.getIntent()).setup(state).get();
        // Polls until the holder stops loading, so the count is read only after any save would
        // have happened; it must still be two.
        waitFor(() -> !restored.getHolder().isLoading());
        assertEquals(2, points(BOB));
        assertEquals(View.GONE, restored.cacheView.getVisibility());
    }
}
