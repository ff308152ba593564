package eu.solvator.pubgtrading.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import eu.solvator.pubgtrading.app.setup.SetupActivity;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferSession;

public class SmokeTmpTest extends AppTestBase {
    @Test
    public void firstStartOpensSetup() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(SetupActivity.class, next).setup().get());
    }

    @Test
    public void signedInChecksLogin() throws Exception {
        signIn(ALICE);
        assertTrue(TradeOfferSession.checkLogin());
        assertEquals(Long.parseLong(ALICE), TradeOfferSession.getSteamId());
    }
}
