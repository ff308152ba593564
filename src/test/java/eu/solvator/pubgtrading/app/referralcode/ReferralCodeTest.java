/*
 * Drives the referral-code screen of MainActivity through the CardLists helpers. Card 0 holds the
 * campaign text, the time left, a code field and a save button, and the cards after it list users
 * with their sign-up counts as "name|count|" strings. Tests sign in, open the fragment, type into
 * the field, press the button and read the resulting toast. The other tests cover recreation,
 * refreshing from the menu, a load failure, and the time-left text of a ReferralCodeItem bound
 * outside any list.
 */
package eu.solvator.pubgtrading.app.referralcode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import eu.solvator.pubgtrading.app.AppData;
import eu.solvator.pubgtrading.app.AppTestBase;
import eu.solvator.pubgtrading.app.CardLists;
import eu.solvator.pubgtrading.app.MainActivity;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.utils.dialog.NetworkJobDialog;
import eu.solvator.utils.ui.container.adapter.ArrayEditAdapter;
import eu.solvator.utils.ui.container.items.custom.CustomItem;

public class ReferralCodeTest extends AppTestBase {

    private static final String CAROL = "76561198000000003";
    /**
     * The text CardLists reads from the campaign card: title and description, each ended by '|',
     * followed by the time text.
     */
    private static final String CAMPAIGN = "Invite your friends|Choose your referral code and share it. The players with the most sign-ups win a crate.|";

    private MainActivity activity;

    private void open() throws Exception {
        activity = CardLists.open("ReferralCodeFragment");
        // More than one card means the user list has loaded behind the campaign card.
        waitFor(() -> CardLists.cards(activity).size() > 1);
    }

    private EditText codeField() {
        return (EditText) CardLists.card(activity, 0).findViewById(R.id.editText);
    }

    /** Types the code and presses the card's button; returns the toast shown once saving ends. */
    private String send(String code) throws Exception {
        // Clearing the latest toast makes the wait below need a new one, so a toast from an
        // earlier send is never returned.
        ShadowToast.reset();
        codeField().setText(code);
        CardLists.card(activity, 0).findViewById(R.id.button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void referralScreenShowsTheCampaignAndSavesATypedCode() throws Exception {
        signIn(CAROL);
        open();
        List<String> cards = CardLists.cards(activity);
        assertTrue(cards.get(0), cards.get(0).startsWith(CAMPAIGN));
        // The time left appears in parentheses as days and hours.
        assertTrue(cards.get(0), CardLists.text(CardLists.card(activity, 0).findViewById(R.id.textView3)).endsWith(" (11 days, 23 hours)|"));
        assertEquals("", codeField().getText().toString());
        // Cards 1 and 2 are the users who already have codes, each with a sign-up count.
        assertEquals(Arrays.asList("Alice|3|", "Bob|1|"), cards.subList(1, 3));
        waitFor(() -> ((ImageView) CardLists.card(activity, 1).findViewById(R.id.imageView)).getDrawable() != null);

        // Tapping a user card opens that user's profile page through ACTION_VIEW.
        CardLists.card(activity, 1).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        assertEquals("http://steamcommunity.com/profiles/76561198000000001", profile.getDataString());

        assertEquals("Referral code saved.", send("CAROL_7"));
        // A successful save reloads the list, which gains a fourth card for the new code's owner
        // with 0 sign-ups, while the field keeps the saved code.
        waitFor(() -> CardLists.cards(activity).size() == 4);
        assertEquals("Carol|0|", CardLists.cards(activity).get(3));
        assertEquals("CAROL_7", codeField().getText().toString());
    }

    @Test
    public void takenOrRefusedCodesShowTheirToasts() throws Exception {
        signIn(CAROL);
        open();
        // The lower-case form of ALICE's code ALICE10 is reported as taken.
        assertEquals("This referral code is already taken.", send("alice10"));
        // A code the server refuses for another reason gets the generic failure toast.
        assertEquals("Saving the referral code failed.", send("a!"));

        codeField().setText("");
        CardLists.card(activity, 0).findViewById(R.id.button).performClick();
        // Lets pending work run once before checking that pressing the button with an empty code
        // started no save.
        waitFor(() -> true);
        // No network dialog is open and the list still has its 3 cards, so nothing was sent.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(NetworkJobDialog.getDialogTag()));
        assertEquals(3, CardLists.cards(activity).size());
    }

    @Test
    public void refreshDropsTheTypedCodeAndRecreationKeepsIt() throws Exception {
        signIn(ALICE);
        // Makes MainActivity open directly on the referral-code list, with both startup dialogs
        // marked as already shown.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.application).edit().putString("CONTENT_LIST_OPEN_DEFAULT", "Referral code").commit();
        AppData.GETTER.get().setContactDialogShown(true);
        AppData.GETTER.get().setReviewDialogShown(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> CardLists.cards(activity).size() == 3);
        assertEquals("ALICE10", codeField().getText().toString());

        codeField().setText("ALICE11");
        // After recreation the field shows the typed ALICE11, not the ALICE10 that the server
        // returned.
        activity = controller.recreate().get();
        waitFor(() -> CardLists.cards(activity).size() == 3 && codeField().getText().toString().equals("ALICE11"));

        // a save after the restore reloads the list with the server's saved code
        ArrayEditAdapter<?> adapter = (ArrayEditAdapter<?>) CardLists.list(activity).getAdapter();
        // The adapter replaces its first item when the list reloads, so a change in object
        // identity signals that the reload happened.
        Object restored = adapter.getItem(0);
        assertEquals("Referral code saved.", send("ALICE12"));
        waitFor(() -> adapter.getItem(0) != restored);
        assertEquals("ALICE12", codeField().getText().toString());

        codeField().setText("ALICE13");
        // A refresh reloads from the server, so the unsaved ALICE13 gives way to the saved
        // ALICE12.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        waitFor(() -> codeField().getText().toString().equals("ALICE12"));
    }

    @Test
    public void loadFailureShowsAToast() throws Exception {
        signIn(ALICE);
        // The screen is opened inside unreachable(...), and it waits until the failure toast
        // appears there.
        unreachable(() -> {
            activity = CardLists.open("ReferralCodeFragment");
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            return null;
        });
        assertEquals(activity.getString(R.string.toast_referral_code_loading_failed), ShadowToast.getTextOfLatestToast());
        // After the failed load the list shows no cards at all, not even the campaign card.
        assertEquals(0, CardLists.list(activity).getAdapter().getItemCount());
    }

    @Test
    public void campaignCardShowsTheTimeLeftOrTheFinishedText() throws Exception {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        // Worked example: 25 hours and 30 minutes ahead shows "1 day, 1 hour)", with the half hour
        // dropped. replaceAll removes everything up to the last '(' so only the counts are
        // compared.
        assertEquals("1 day, 1 hour)|", timeText(utc.format(now + 25 * 3_600_000L + 1_800_000L)).replaceAll(".*\\(", ""));
        // A time already past shows the finished text passed as the fourth constructor argument.
        assertEquals("Over|", timeText(utc.format(now - 60_000L)));
        // A string that is not a date is shown as it stands.
        assertEquals("soon|", timeText("soon"));
    }

    private static String timeText(String time) {
        // Binds the item to a new view holder under a bare FrameLayout, so its time text can be
        // read without opening any screen.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.application);
        ReferralCodeItem item = new ReferralCodeItem("T", "D", time, "Over", null);
        CustomItem.ViewHolder holder = item.createViewHolder(parent);
        item.bindTo(holder, 0);
        return CardLists.text(holder.itemView.findViewById(R.id.textView3));
    }
}
