package eu.solvator.pubgtrading.app.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import eu.solvator.pubgtrading.app.AppData;
import eu.solvator.pubgtrading.app.AppTestBase;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferSession;

/** The browser sign-in comes back through the deep link and leaves a working session. */
public class SignInReturnActivityTest extends AppTestBase {

    @Test
    public void deepLinkFromTheSignInPageStoresTheSession() throws Exception {
        returnFromBrowser("https://trading-api.example/api/2/offers/login.php", BOB);
        assertTrue(TradeOfferSession.checkLogin());
        assertEquals(Long.parseLong(BOB), TradeOfferSession.getSteamId());
        assertEquals(Long.parseLong(BOB), AppData.GETTER.get().getUserId());
    }

    /**
     * Does what a browser and the user do on the sign-in page the app opened: picks the user's
     * link, gets the redirect to the app's deep link, and starts the activity the link resolves to.
     */
    static void returnFromBrowser(String loginPage, String steamId) throws IOException {
        String link = Jsoup.connect(loginPage).get().select("a[href$=user=" + steamId + "]").first().absUrl("href");
        String location = Jsoup.connect(link).followRedirects(false).ignoreContentType(true).execute().header("Location");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(location)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(SignInReturnActivity.class.getName(), target.activityInfo.name);
        assertTrue(Robolectric.buildActivity(SignInReturnActivity.class, intent).create().get().isFinishing());
        assertEquals(Uri.parse(location).getQueryParameter("session"), AppData.GETTER.get().getLastSessionId());
    }
}
