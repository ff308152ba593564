/*
 * Holds the process-wide login state for the offer API and builds every authenticated request.
 * initialize must run first: it caches AppData, the stored steam id and the two placeholder icon
 * URIs that InventoryItem reads. connect then loads currency rates if needed and checks the
 * session once via checkLogin. It opens the login screen when there is no session or the session
 * is invalid, and fills in the user's name and icon on first use. Finally it returns a Jsoup
 * connection carrying the session cookie.
 */
package eu.solvator.pubgtrading.app.utils.offers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import eu.solvator.pubgtrading.app.AppData;
import eu.solvator.pubgtrading.app.AppInit;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.setup.LoginSetupActivity;
import eu.solvator.pubgtrading.app.utils.CurrencyFormat;
import eu.solvator.utils.HtmlFormatter;

import java.io.IOException;

import org.json.JSONException;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class TradeOfferSession {

    /**
     * This is null until initialize runs, and connect reads it directly, so calling connect
     * earlier throws a NullPointerException.
     */
    private static AppData appData;
    private static boolean loggedIn = false;
    private static boolean loginChecked = false;
    private static long steamId = 0;
    public static Uri defaultIconUri;
    public static Uri defaultKeyIconUri;

    public static void initialize(Context context) {
        appData = AppData.GETTER.get();
        steamId = appData.getUserId();
        defaultIconUri = HtmlFormatter.getResourceUri(context, R.drawable.unknown);
        defaultKeyIconUri = HtmlFormatter.getResourceUri(context, R.drawable.unknown_key);
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static long getSteamId() {
        return steamId;
    }

    public static boolean checkLogin() throws IOException {
        String body = Jsoup.connect("https://trading.example/pubgtrading/api/2/offers/checklogin.php")
                .userAgent("PocketEagle/1.4.0")
                .cookie("PHPSESSID", AppData.GETTER.get().getLastSessionId())
                .maxBodySize(10_000_000)
                .timeout(30_000)
                .execute()
                .body();
        // Set once the server answered, so a failed request is checked again by the next connect.
        loginChecked = true;
        try {
            // a valid session answers with the user's steam id
            steamId = Long.parseLong(body);
            loggedIn = true;
            AppData.GETTER.get().setUserId(steamId);
        } catch (Exception e) {
            loggedIn = false;
            AppData.GETTER.get().setLastSessionId(null);
        }
        return loggedIn;
    }

    public static Connection connect(String url) throws IOException {
        if (!CurrencyFormat.hasRates())
            CurrencyFormat.loadRates();

        String sessionId = appData.getLastSessionId();
        if (sessionId == null || sessionId.isEmpty()) {
            AppInit appInit = AppInit.getInstance();
            // The login screen is started, but connect does not stop here: the connection is still
            // built and returned with whatever session id is stored.
            appInit.startActivity(new Intent(appInit, LoginSetupActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            if (!loginChecked)
                checkLogin();
            if (!loggedIn) {
                AppInit appInit = AppInit.getInstance();
                appInit.startActivity(new Intent(appInit, LoginSetupActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }

        if (appData.getUserIconUrl() == null) {
            try {
                // This runs while no icon URL is stored. An IOException here propagates out of
                // connect. A JSON failure is only logged, which leaves the icon unset so the next
                // connect tries again.
                TradeOfferUser user = TradeOfferApi.fetchUserInfo(String.valueOf(steamId));
                appData.setUserName(user.getName());
                appData.setUserIconUrl(user.getIconUrl());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return Jsoup.connect(url)
                .userAgent("PocketEagle/1.4.0")
                .cookie("PHPSESSID", appData.getLastSessionId())
                .maxBodySize(10_000_000)
                .timeout(30_000);
    }

}
