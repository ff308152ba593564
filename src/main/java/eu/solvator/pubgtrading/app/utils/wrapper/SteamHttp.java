package eu.solvator.pubgtrading.app.utils.wrapper;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * Opens a session-free connection with the app's user agent and timeout. The JSON endpoints are
 * read as text, so their content type is not checked; HTTP errors still throw.
 */
public final class SteamHttp {

    public static Connection connect(String url) {
        return Jsoup.connect(url)
                .userAgent("PocketEagle/1.4.0")
                .timeout(30_000)
                .ignoreContentType(true);
    }
}
