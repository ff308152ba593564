package eu.solvator.pubgtrading.app.tradeoffers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

import eu.solvator.pubgtrading.app.AppTestBase;
import eu.solvator.pubgtrading.app.MainActivity;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.tradeoffers.details.TradeOfferDetailsActivity;
import eu.solvator.pubgtrading.app.tradeoffers.details.intent.TradeOfferDetailsIntents;
import eu.solvator.pubgtrading.app.utils.offers.TradeOffer;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferSession;
import eu.solvator.pubgtrading.app.utils.wrapper.InventoryItem;
import eu.solvator.utils.ui.container.adapter.ArrayEditAdapter;

/** Helpers for driving the trade offer screens as a user would. */
public abstract class TradeOfferTestBase extends AppTestBase {

    protected static final String CAROL = "76561198000000003";

    /** A signed-in app whose login was checked, as after the sign-in screens. */
    protected static void signedIn(String steamId) throws Exception {
        signIn(steamId);
        TradeOfferSession.checkLogin();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Before
    public void forgetActivities() {
        controllers.clear();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Opens an offer's details and waits until they are loaded and show the menu item. */
    protected static TradeOfferDetailsActivity details(String offerId, final int menuItem) throws Exception {
        final TradeOfferDetailsActivity details = open(TradeOfferDetailsActivity.class, TradeOfferDetailsIntents.createIntent(app(), offerId));
        await(details, () -> items(recycler(details)).size() > 1 && menu(details).findItem(menuItem).isVisible());
        return details;
    }

    protected static MainActivity openMain(String fragment) {
        return open(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("FRAGMENT_CLASS", fragment));
    }

    /** Another screen opens over the activity: it is paused and stopped. */
    protected static void cover(Activity activity) {
        controllers.get(activity).pause().stop();
    }

    /** The user comes back to the activity. */
    protected static void back(Activity activity) {
        controllers.get(activity).restart().resume();
    }

    protected static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the activity the given one started last (over it), checking its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        cover(from);
        return open(type, intent);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A text of the given number of lines. */
    protected static String lines(int count) {
        StringBuilder text = new StringBuilder("1");
        for (int line = 2; line <= count; line++)
            text.append('\n').append(line);
        return text.toString();
    }

    /** Lays the window out, so lists bind their rows (and paged lists load their next page). */
    protected static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    protected static void await(final Activity activity, final Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            layout(activity);
            return condition.call();
        });
    }

    protected static void awaitToast(Activity activity, final int text) throws Exception {
        final String expected = activity.getString(text);
        await(activity, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static RecyclerView recycler(View root) {
        return root.findViewById(R.id.utils_recycler_view);
    }

    protected static RecyclerView recycler(Activity activity) {
        return recycler(activity.getWindow().getDecorView());
    }

    protected static RecyclerView recycler(Fragment fragment) {
        return recycler(fragment.getView());
    }

    protected static List<Object> items(RecyclerView list) {
        ArrayEditAdapter<?> adapter = (ArrayEditAdapter<?>) list.getAdapter();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++)
            items.add(adapter.getItem(i));
        return items;
    }

    protected static String names(List<? extends InventoryItem> items) {
        StringBuilder names = new StringBuilder();
        for (InventoryItem item : items)
            names.append(names.length() == 0 ? "" : ",").append(item.getMarketHashName());
        return names.toString();
    }

    /** The ids of the offers the list shows, in order. */
    protected static String offerIds(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1); // shows the loading row of a paged list
        StringBuilder ids = new StringBuilder();
        for (Object item : items(list))
            if (item instanceof TradeOffer)
                ids.append(ids.length() == 0 ? "" : ",").append(((TradeOffer) item).getId());
        return ids.toString();
    }

    protected static View row(Activity activity, RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(activity);
        return list.getLayoutManager().findViewByPosition(position);
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row at the position (a touch down and up on its middle). */
    protected static void tap(Activity activity, RecyclerView list, int position) {
        // apart from an earlier tap, else two taps are a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = row(activity, list, position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        idle();
    }

    /** Clicks an item of a grid or list view as its item click listener sees it. */
    protected static void click(AdapterView<?> view, int position) {
        view.performItemClick(null, position, position);
        idle();
    }

    /** The options menu of the activity and its fragments, created and prepared as the action bar does it. */
    protected static Menu menu(Activity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** The names of the menu items shown. */
    protected static String shownItems(Activity activity) {
        Menu menu = menu(activity);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible())
                names.append(names.length() == 0 ? "" : ",").append(activity.getResources().getResourceEntryName(menu.getItem(i).getItemId()));
        return names.toString();
    }

    protected static void select(Activity activity, int id) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(activity).findItem(id));
        idle();
    }

    /** The list of the dialog shown last (an item list of an alert dialog). */
    protected static ListView dialogList() {
        return ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /** Clicks the dialog list entry with the given text. */
    protected static void clickDialogEntry(String text) {
        ListView list = dialogList();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                click(list, i);
                return;
            }
        throw new AssertionError("no entry " + text);
    }

    private static Intent pickerIntent;

    /** Opens the picker the caller started for a result with the request code. */
    protected static <T extends Activity> T openPicker(Activity caller, Class<T> type, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        pickerIntent = started.intent;
        cover(caller);
        return open(type, started.intent);
    }

    /** Hands the result the picker finished with back to the activity that started it. */
    protected static void returnResult(Activity caller, Activity picker) {
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        back(caller);
    }
}
