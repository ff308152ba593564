/*
 * Two offer-server calls beside TradeOfferSession. fetchUserInfo builds its own request carrying
 * the stored session cookie. saveTradeUrl posts through TradeOfferSession.connect, so it runs that
 * method's login and profile checks first.
 */
package eu.solvator.pubgtrading.app.utils.offers;

import eu.solvator.pubgtrading.app.AppData;

import java.io.IOException;

import org.json.JSONException;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

public final class TradeOfferApi {

    /**
     * This uses a bare Jsoup request rather than TradeOfferSession.connect, because connect calls
     * this method while no icon URL is stored and would otherwise call itself again.
     */
    public static TradeOfferUser fetchUserInfo(String id) throws IOException, JSONException {
        return TradeOfferUser.fromJson(Jsoup.connect("https://trading.example/pubgtrading/api/2/offers/getUserInfo.php")
                .userAgent("PocketEagle/1.4.0")
                .cookie("PHPSESSID", AppData.GETTER.get().getLastSessionId())
                .maxBodySize(10_000_000)
                .timeout(30_000)
                .data("id", id)
                .execute()
                .body());
    }

    public static boolean saveTradeUrl(String url) throws IOException {
        // The server answers exactly "0" on success, and any other body gives false.
        return "0".equals(TradeOfferSession.connect("https://trading.example/pubgtrading/api/2/offers/saveTradeOfferUrl.php")
                .data("url", url)
                .method(Connection.Method.POST)
                .execute()
                .body());
    }
}
