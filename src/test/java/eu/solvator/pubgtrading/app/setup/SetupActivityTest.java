/*
 * Runs the first-start setup wizard slide by slide: an intro slide, the licence, a requirements
 * check, sign-in, and the trade URL. The next helper presses the intro library's next button,
 * current finds the visible slide, and drainStarted empties the list of started activities so that
 * the next started intent can be attributed to one click. The tests check how each slide blocks
 * moving on (a toast and the same slide staying visible), what it shows on failure, and that
 * finishing leads to MainActivity only when a session exists.
 */
package eu.solvator.pubgtrading.app.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import agency.tango.materialintroscreen.SlideFragment;
import agency.tango.materialintroscreen.SlideFragmentBuilder;
import eu.solvator.pubgtrading.app.AppData;
import eu.solvator.pubgtrading.app.AppTestBase;
import eu.solvator.pubgtrading.app.MainActivity;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferApi;
import standin.StandInServers;

/** The first start runs setup, slide by slide, against the stand-ins. */
public class SetupActivityTest extends AppTestBase {

    /**
     * The trade URL the test saves, later read back from the server to prove the save.
     */
    private static final String NEW_TRADE_URL = "https://steamcommunity.com/tradeoffer/new/?partner=39734273&token=nEw42";

    @Test
    public void firstStartRunsSetupToTheMainScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // On first start MainActivity finishes at once and starts SetupActivity instead.
        assertTrue(main.isFinishing());
        Intent setupIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), setupIntent.getComponent().getClassName());
        final SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, setupIntent).setup().get();

        assertTrue(current(setup) instanceof SlideFragmentBuilder.BuiltSlideFragment);
        next(setup);
        LicenseSetupSlideFragment license = (LicenseSetupSlideFragment) current(setup);
        CheckBox box = license.getView().findViewById(R.id.checkBoxLicense);
        box.performClick();
        next(setup);
        final CheckSetupSlideFragment check = (CheckSetupSlideFragment) current(setup);
        // The requirements check runs asynchronously, so the slide only allows moving on once it
        // has passed.
        waitFor(() -> check.canMoveFurther());
        assertText(R.string.setup_requirements_checked_successfully, check.getView(), R.id.textViewHint);
        next(setup);

        SignInFragment signIn = (SignInFragment) current(setup);
        signIn.getView().findViewById(R.id.imageViewSignIn).performClick();
        Intent browser = shadowOf(setup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        SignInReturnActivityTest.returnFromBrowser(browser.getDataString(), ALICE);
        waitFor(() -> signIn.canMoveFurther());
        assertText("Alice", signIn.getView(), R.id.textViewUser);
        assertEquals("Alice", AppData.GETTER.get().getUserName());
        assertTrue(AppData.GETTER.get().getUserIconUrl().contains("a1c3a1c3alice"));
        // Signing in registers ALICE's push token with Firebase.
        assertEquals(StandInServers.pushTokenOf(ALICE), com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken());
        next(setup);

        TradeUrlSetupFragment tradeUrl = (TradeUrlSetupFragment) current(setup);
        EditText field = tradeUrl.getView().findViewById(R.id.editText);
        // The field is pre-filled with ALICE's current trade URL from the server.
        assertEquals("https://steamcommunity.com/tradeoffer/new/?partner=39734273&token=aLiCe001", field.getText().toString());
        // Clears earlier started activities so the next one read belongs to buttonGet.
        drainStarted();
        tradeUrl.getView().findViewById(R.id.buttonGet).performClick();
        // buttonGet opens ALICE's trade-offer privacy page on the profile.
        assertEquals("http://steamcommunity.com/profiles/" + ALICE + "/tradeoffers/privacy",
                shadowOf(setup).getNextStartedActivity().getDataString());
        field.setText(NEW_TRADE_URL);
        tradeUrl.getView().findViewById(R.id.buttonSave).performClick();
        waitFor(() -> string(R.string.toast_tradeoffer_url_saving_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(NEW_TRADE_URL, TradeOfferApi.fetchUserInfo(ALICE).getTradeUrl());

        next(setup);
        assertTrue(setup.isFinishing());
        // The last next finishes setup and starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void licenceMustBeTickedAndThenStaysTicked() {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        next(setup);
        LicenseSetupSlideFragment license = (LicenseSetupSlideFragment) current(setup);
        next(setup);
        assertEquals(string(R.string.setup_terms_of_service_agree_required), ShadowToast.getTextOfLatestToast());
        // Without the tick the wizard shows a toast and stays on the licence slide.
        assertTrue(current(setup) == license);
        CheckBox box = license.getView().findViewById(R.id.checkBoxLicense);
        box.performClick();
        // Once ticked, the box is disabled and cannot be unticked.
        assertFalse(box.isEnabled());
        next(setup);
        assertTrue(current(setup) instanceof CheckSetupSlideFragment);
    }

    /** No network, then an unreachable API: the failure texts, no going on, and a retry on a connectivity change. */
    @Test
    public void checkShowsFailuresAndRetriesOnConnectivityChange() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        next(setup);
        ((CheckBox) current(setup).getView().findViewById(R.id.checkBoxLicense)).performClick();
        next(setup);
        final CheckSetupSlideFragment check = (CheckSetupSlideFragment) current(setup);
        View view = check.getView();
        assertText(R.string.setup_network_not_available, view, R.id.textViewCheck1);
        assertText(R.string.setup_network_not_available_explanation, view, R.id.textViewHint);
        // The API check row stays hidden while no network is available.
        assertEquals(View.GONE, view.findViewById(R.id.layoutCheck2).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.imageViewCheckError1).getVisibility());
        next(setup);
        assertEquals(string(R.string.setup_check_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(current(setup) == check);

        ProxySelector direct = ProxySelector.getDefault();
        // Port 0 gets a free port. Closing the socket leaves a port nobody listens on, so every
        // proxied connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            // the API host is unreachable: every connection goes to a proxy port that takes none
            final int deadPort = closed.getLocalPort();
            closed.close();
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", deadPort)));
                }

                @Override
                public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                }
            });
            shadowOf(connectivity).setActiveNetworkInfo(network);
            // The connectivity broadcast makes the slide run its checks again.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitFor(() -> view.findViewById(R.id.imageViewCheckError2).getVisibility() == View.VISIBLE);
        } finally {
            // Restores direct connections so later steps and tests reach the servers.
            ProxySelector.setDefault(direct);
        }
        assertText(R.string.setup_network_available, view, R.id.textViewCheck1);
        assertText(R.string.setup_steam_api_not_available, view, R.id.textViewCheck2);
        assertText(R.string.setup_steam_api_not_available_explanation, view, R.id.textViewHint);
        assertFalse(check.canMoveFurther());

        // The next broadcast runs with direct connections, so the API check passes.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> check.canMoveFurther());
        assertText(R.string.setup_steam_api_available, view, R.id.textViewCheck2);
        assertEquals(View.GONE, view.findViewById(R.id.imageViewCheckError2).getVisibility());
    }

    /** A session the server refuses brings the sign-in button back and keeps the slide closed; no finish without a session. */
    @Test
    public void signInSlideWaitsForAValidSession() throws Exception {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        next(setup);
        ((CheckBox) current(setup).getView().findViewById(R.id.checkBoxLicense)).performClick();
        next(setup);
        waitFor(() -> current(setup).canMoveFurther());
        next(setup);
        SignInFragment signIn = (SignInFragment) current(setup);
        next(setup);
        assertEquals(string(R.string.setup_please_sign_in_before_you_continue), ShadowToast.getTextOfLatestToast());

        AppData.GETTER.get().setLastSessionId("expired-session");
        View button = signIn.getView().findViewById(R.id.imageViewSignIn);
        // The sign-in slide checks the stored session. The server refuses it, so the id is cleared
        // to "" and the sign-in button shows again.
        waitFor(() -> button.getVisibility() == View.VISIBLE && "".equals(AppData.GETTER.get().getLastSessionId()));
        assertFalse(signIn.canMoveFurther());
        assertNull(AppData.GETTER.get().getUserIconUrl());
        next(setup);
        assertTrue(current(setup) == signIn);

        drainStarted();
        // Finishing without a session starts no activity.
        setup.onFinish();
        assertNull(shadowOf(setup).getNextStartedActivity());
    }

    static void next(SetupActivity setup) {
        // The next button is the second child of the intro layout's root view, so this index
        // depends on that layout.
        ViewGroup root = (ViewGroup) ((ViewGroup) setup.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick();
    }

    static SlideFragment current(SetupActivity setup) {
        // Returns the first SlideFragment that is not hidden, or null if every slide is hidden.
        for (Fragment fragment : setup.getSupportFragmentManager().getFragments())
            if (fragment instanceof SlideFragment && !fragment.isHidden())
                return (SlideFragment) fragment;
        return null;
    }

    private static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void assertText(int stringId, View parent, int viewId) {
        assertText(string(stringId), parent, viewId);
    }

    private static void assertText(String text, View parent, int viewId) {
        assertEquals(text, ((TextView) parent.findViewById(viewId)).getText().toString());
    }
}
