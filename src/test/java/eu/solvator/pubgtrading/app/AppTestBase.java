package eu.solvator.pubgtrading.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import eu.solvator.pubgtrading.app.settings.SettingsData;
import eu.solvator.pubgtrading.app.utils.CurrencyFormat;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferSession;
import eu.solvator.utils.UtilsBase;
import eu.solvator.utils.broadcast.BroadcastsConnector;
import standin.StandInServers;

/**
 * Base of the tests: each test runs against freshly seeded stand-in servers, in an app that
 * starts as in a new process (Robolectric makes a new Application per test but keeps the classes,
 * so the process-wide state of the last test is cleared after it).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String ALICE = "76561198000000001";
    protected static final String BOB = "76561198000000002";

    @Before
    public void startServers() {
        StandInServers.start();
        StandInServers.reset();
    }

    @After
    public void endProcess() throws Exception {
        clear(UtilsBase.class, "activeProfile", null);
        clear(AppData.class, "instance", null);
        clear(SettingsData.class, "instance", null);
        clear(TradeOfferSession.class, "loggedIn", false);
        clear(TradeOfferSession.class, "loginChecked", false);
        clear(TradeOfferSession.class, "steamId", 0L);
        clear(CurrencyFormat.class, "ratesLoaded", false);
        clear(CurrencyFormat.class, "exchangeRates", null);
        clear(LocalBroadcastManager.class, "mInstance", null);
        Field connections = BroadcastsConnector.class.getDeclaredField("connections");
        connections.setAccessible(true);
        ((Map<?, ?>) connections.get(null)).clear();
    }

    private static void clear(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Signs the seeded user in on the stand-in and stores the session as the sign-in return does. */
    protected static void signIn(String steamId) {
        AppData.GETTER.get().setLastSessionId(StandInServers.signIn(steamId));
    }

    /** Runs the steps while https hosts can't be reached (their proxy is a closed port). */
    protected static void unreachable(Callable<?> steps) throws Exception {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            steps.call();
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /** Runs the main looper until the condition holds, while background jobs go on. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }
}
