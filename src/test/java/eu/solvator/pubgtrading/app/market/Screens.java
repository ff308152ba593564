package eu.solvator.pubgtrading.app.market;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

import eu.solvator.pubgtrading.app.AppData;
import eu.solvator.pubgtrading.app.AppTestBase;
import eu.solvator.pubgtrading.app.MainActivity;
import standin.StandInServers;

/** Test helpers: the signed-in main screen, list layout and taps. */
public abstract class Screens extends AppTestBase {

    /** The controller of the main screen that open started last. */
    public static ActivityController<MainActivity> controller;

    /** Starts the main screen signed in as the user (dialogs of the first start already seen) and opens a menu entry. */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F open(String steamId, int navId, Class<F> type) {
        AppData.GETTER.get().setLastSessionId(StandInServers.signIn(steamId));
        AppData.GETTER.get().setContactDialogShown(true);
        AppData.GETTER.get().setReviewDialogShown(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.onNavigationItemSelected(new RoboMenuItem(navId));
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return (F) f;
        throw new AssertionError("no fragment");
    }

    /** Opens a market listing as a tap on a search row does, and waits until it is shown or closed. */
    public static MarketListingActivity listing(String url, String name) throws Exception {
        final MarketListingActivity activity = Robolectric.buildActivity(MarketListingActivity.class,
                MarketListingActivity.createIntent(RuntimeEnvironment.application, url, name, "D2D2D2")).setup().get();
        waitFor(() -> activity.isFinishing() || activity.textCurrentPrice.getText().length() > 0);
        return activity;
    }

    /** Waits for a Picasso image: its batches are sent after a delay, so the clock has to move. */
    public static void waitForImage(ImageView view) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return view.getDrawable() != null;
        });
    }

    public static Menu menu(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(activity).getOptionsMenu();
        if (menu == null) {
            // the app's own action bar keeps its menu away from the shadow: build it as it does
            menu = new MenuBuilder(activity);
            activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        }
        return menu;
    }

    /** Selects a menu item as the action bar does. */
    public static void select(Activity activity, int id) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(activity).findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView r = recycler(((ViewGroup) view).getChildAt(i));
                if (r != null) return r;
            }
        return null;
    }

    /** A layout pass, so the list binds its visible rows. */
    public static void layout(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Taps the row at the adapter position as a finger would. */
    public static void tap(RecyclerView list, int position) {
        layout(list);
        View child = list.getLayoutManager().findViewByPosition(position);
        int[] at = new int[2];
        child.getLocationInWindow(at);
        int[] base = new int[2];
        list.getLocationInWindow(base);
        float x = at[0] - base[0] + child.getWidth() / 2f, y = at[1] - base[1] + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
