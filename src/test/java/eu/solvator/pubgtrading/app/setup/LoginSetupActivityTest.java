/*
 * Checks the re-login screen that TradeOfferSession starts from the application when a call has no
 * valid session. startedLogin takes the activity the application started and builds
 * LoginSetupActivity from that same intent. The tests then sign in through the browser round trip,
 * let a stored session be refused, or fail one call while unreachable and let the next call
 * succeed without any login screen.
 */
package eu.solvator.pubgtrading.app.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import eu.solvator.pubgtrading.app.AppData;
import eu.solvator.pubgtrading.app.AppTestBase;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.utils.CurrencyFormat;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferSession;
import standin.StandInServers;

/** The re-login screen that a call without a valid session opens. */
public class LoginSetupActivityTest extends AppTestBase {

    private static final String OFFERS = "https://trading.example/pubgtrading/api/2/offers/getOffers.php";

    @Test
    public void callWithoutSessionOpensLoginWhichClosesAfterSignIn() throws Exception {
        // With no session stored, this call starts LoginSetupActivity.
        TradeOfferSession.connect(OFFERS);
        final LoginSetupActivity login = startedLogin();
        login.onBackPressed();
        // Back is ignored, so the user cannot leave without signing in.
        assertFalse(login.isFinishing());

        login.findViewById(R.id.imageViewSignIn).performClick();
        Intent browser = shadowOf(login).getNextStartedActivity();
        // Signing in as BOB through the browser return finishes the login screen and registers
        // BOB's push token.
        SignInReturnActivityTest.returnFromBrowser(browser.getDataString(), BOB);
        waitFor(() -> login.isFinishing());
        assertEquals(StandInServers.pushTokenOf(BOB), com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken());
    }

    @Test
    public void invalidSessionOpensLoginWhereAFailedCheckIsShown() throws Exception {
        AppData.GETTER.get().setLastSessionId("expired-session");
        TradeOfferSession.connect(OFFERS);
        // The refused session id is cleared to "" before the login screen opens.
        assertEquals("", AppData.GETTER.get().getLastSessionId());
        final LoginSetupActivity login = startedLogin();

        // A new stored session is checked by the open login screen. Refused, it shows the failure
        // toast, stops loading and keeps the screen open.
        AppData.GETTER.get().setLastSessionId("another-expired-session");
        String failed = RuntimeEnvironment.getApplication().getString(R.string.toast_tradeoffer_sign_in_failed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.getHolder().isLoading());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aFailedLoginCheckIsRepeatedByTheNextCall() throws Exception {
        signIn(ALICE);
        CurrencyFormat.loadRates();
        // The first call fails with IOException while unreachable, and the next call checks the
        // login again and succeeds without opening the login screen.
        unreachable(() -> assertThrows(IOException.class, () -> TradeOfferSession.connect(OFFERS)));
        TradeOfferSession.connect(OFFERS);
        assertTrue(TradeOfferSession.isLoggedIn());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static LoginSetupActivity startedLogin() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginSetupActivity.class.getName(), started.getComponent().getClassName());
        // The login is started from the application rather than from an activity, so the intent
        // must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(LoginSetupActivity.class, started).setup().get();
    }
}
