/*
 * Drives MainActivity under Robolectric with a signed-in user to check the drawer, the choice of
 * start screen, the one-time dialogs and logout. Each test signs in through AppTestBase, builds
 * the activity, acts through real views or the shadow package info, then drains the main looper so
 * fragment transactions, dialogs and started intents can be asserted. The helpers start, select
 * and dismiss share that act-then-idle pattern. Dialogs are looked up by the fragment tags in the
 * three constants, so a tag renamed in the app breaks those lookups here.
 */
package eu.solvator.pubgtrading.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import eu.solvator.pubgtrading.app.dashboard.MainDashboard;
import eu.solvator.pubgtrading.app.inventory.InventoryFragment;
import eu.solvator.pubgtrading.app.market.MarketFragment;
import eu.solvator.pubgtrading.app.referralcode.ReferralCodeFragment;
import eu.solvator.pubgtrading.app.settings.SettingsActivity;
import eu.solvator.pubgtrading.app.settings.SettingsData;
import eu.solvator.pubgtrading.app.setup.SetupActivity;
import eu.solvator.pubgtrading.app.tradeoffers.TradeOffersFragment;
import eu.solvator.pubgtrading.app.tradeoffers.favorite.FavoritesFragment;
import eu.solvator.pubgtrading.app.tradeoffers.profile.ProfileFragment;
import eu.solvator.utils.thread.job.JobRunner;

/** The main screen with a session, its drawer, dialogs and logout. */
public class MainActivityTest extends AppTestBase {

    /**
     * Fragment tags the dialogs are added under; findFragmentByTag gives null for any other
     * string, and dismiss then fails with the tag as its message.
     */
    private static final String CONTACT = "eu.solvator.pubgtrading.app.dialog.ContactDialogFragment";
    private static final String REVIEW = "eu.solvator.pubgtrading.app.dialog.ReviewDialogFragment";
    private static final String LOGOUT = "eu.solvator.pubgtrading.app.setup.LogoutDialogFragment";

    @Test
    public void drawerOpensEachScreenAndChecksIt() throws Exception {
        signIn(ALICE);
        // Built without idling; the first select drains the looper before anything is asserted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pairs of drawer item id and the fragment class that item must show; the items that start
        // activities or dialogs are checked after the loop instead.
        Object[][] screens = {{R.id.nav_dashboard, MainDashboard.class}, {R.id.nav_market, MarketFragment.class},
                {R.id.nav_inventory, InventoryFragment.class}, {R.id.nav_tradeoffers, TradeOffersFragment.class},
                {R.id.nav_tradeoffers_favorite, FavoritesFragment.class}, {R.id.nav_tradeoffers_profile, ProfileFragment.class},
                {R.id.nav_referral_code, ReferralCodeFragment.class}};
        for (Object[] screen : screens) {
            select(main, (Integer) screen[0]);
            assertEquals(screen[1], main.getCurrentFragment().getClass());
            // The selected item must also end up checked, so the drawer highlight follows the
            // screen on show.
            assertTrue(drawer(main).getMenu().findItem((Integer) screen[0]).isChecked());
        }

        select(main, R.id.nav_settings);
        // Settings opens as its own activity rather than a fragment, so the check reads the next
        // started intent from the shadow.
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        select(main, R.id.nav_debug);
        Intent debug = shadowOf(main).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), debug.getComponent().getClassName());
        // The debug intent is also launched to prove DebugActivity comes up without finishing
        // itself at once.
        assertFalse(Robolectric.buildActivity(DebugActivity.class, debug).setup().get().isFinishing());
        select(main, R.id.nav_logout);
        // Logout only shows the confirmation dialog here; nothing is cleared until its button is
        // pressed.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(LOGOUT));
    }

    /** The start screen follows the setting; a notification's FRAGMENT_CLASS wins, also on a new intent. */
    @Test
    public void startScreenFollowsSettingAndNotificationExtra() throws Exception {
        signIn(ALICE);
        // The stored value is a screen name; "Market" and "Dashboard" each pick their fragment on
        // a fresh start.
        SettingsData.getter.get().edit().putString("CONTENT_LIST_OPEN_DEFAULT", "Market").apply();
        assertEquals(MarketFragment.class, start().getCurrentFragment().getClass());
        SettingsData.getter.get().edit().putString("CONTENT_LIST_OPEN_DEFAULT", "Dashboard").apply();
        assertEquals(MainDashboard.class, start().getCurrentFragment().getClass());

        // FRAGMENT_CLASS names the fragment by its simple class name and overrides the
        // start-screen setting written above.
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("FRAGMENT_CLASS", "ReferralCodeFragment").putExtra("FRAGMENT_CLASS_FROM", "notification");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, fromNotification).setup();
        MainActivity main = controller.get();
        assertEquals(ReferralCodeFragment.class, main.getCurrentFragment().getClass());
        assertTrue(drawer(main).getMenu().findItem(R.id.nav_referral_code).isChecked());

        // A second intent to the running activity swaps the screen without recreating it, once the
        // looper has run.
        controller.newIntent(new Intent().putExtra("FRAGMENT_CLASS", "ProfileFragment"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ProfileFragment.class, main.getCurrentFragment().getClass());
    }

    /** The contact dialog comes once; the review dialog once, and only a day after the install. */
    @Test
    public void contactThenReviewDialogOnce() throws Exception {
        signIn(ALICE);
        // Installed just now: the contact dialog is due, the review dialog not yet.
        installedAgo(0);
        MainActivity main = start();
        dismiss(main, CONTACT, DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the contact link as a view intent and records the dialog as
        // shown.
        assertEquals("https://steamcommunity.com/groups/ExampleGroup", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(AppData.GETTER.get().isContactDialogShown());

        // A second start shows neither dialog, as contact is flagged and the install is less than
        // a day old.
        main = start();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(CONTACT));
        assertNull(main.getSupportFragmentManager().findFragmentByTag(REVIEW));

        // Moving the install 25 hours back passes the one-day mark, so the next start shows the
        // review dialog; closing it with the negative button still counts as shown.
        installedAgo(25 * 60 * 60 * 1000L);
        dismiss(start(), REVIEW, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AppData.GETTER.get().isReviewDialogShown());
        main = start();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(REVIEW));
    }

    @Test
    public void rateButtonWithNoStoreOrBrowserClosesTheReviewDialog() throws Exception {
        signIn(ALICE);
        installedAgo(25 * 60 * 60 * 1000L);
        // Contact is flagged as shown so the review dialog is the one on screen.
        AppData.GETTER.get().setContactDialogShown(true);
        // With checkActivities on, starting an intent that no activity resolves throws; the rate
        // button must still close the dialog and flag it as shown.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dismiss(start(), REVIEW, DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppData.GETTER.get().isReviewDialogShown());
    }

    @Test
    public void logoutRunsSetupAndClosesWithoutNewSession() throws Exception {
        signIn(ALICE);
        MainActivity main = start();
        // the dashboard's jobs finish first: one that ran after the logout would open the re-login screen
        AtomicBoolean jobsDone = new AtomicBoolean();
        JobRunner.getJobManager().addJob(() -> jobsDone.set(true));
        waitFor(jobsDone::get);
        select(main, R.id.nav_logout);
        dismiss(main, LOGOUT, DialogInterface.BUTTON_POSITIVE);
        // Logout clears the stored session id to an empty string and opens SetupActivity for a
        // result with request code 1.
        assertEquals("", AppData.GETTER.get().getLastSessionId());
        ShadowActivity.IntentForResult setup = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SetupActivity.class.getName(), setup.intent.getComponent().getClassName());
        assertEquals(1, setup.requestCode);

        // A cancelled setup keeps the activity open when a session exists again, here BOB's, and
        // finishes it once the stored session id is null.
        signIn(BOB);
        shadowOf(main).receiveResult(setup.intent, Activity.RESULT_CANCELED, null);
        assertFalse(main.isFinishing());
        AppData.GETTER.get().setLastSessionId(null);
        shadowOf(main).receiveResult(setup.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    /**
     * Builds a MainActivity through create, start and resume, then runs pending main-looper tasks
     * so its fragment and any dialog are in place.
     */
    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static NavigationView drawer(MainActivity main) {
        return main.findViewById(R.id.nav_view);
    }

    private static void select(MainActivity main, int itemId) {
        // Runs the menu item's action as a tap would, then drains the looper so the fragment swap
        // or started activity can be seen.
        drawer(main).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void installedAgo(long ms) {
        // Rewrites firstInstallTime in the shadow package info so the app looks installed ms
        // milliseconds ago; for example 25 * 60 * 60 * 1000 is 25 hours.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("eu.solvator.pubgtrading.app").firstInstallTime = System.currentTimeMillis() - ms;
    }

    /**
     * Fails with the tag as message if no dialog is under it, clicks the given AlertDialog button,
     * then idles so the click's effects have run.
     */
    private static void dismiss(MainActivity main, String tag, int button) {
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        ((AlertDialog) ((DialogFragment) dialog).getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
