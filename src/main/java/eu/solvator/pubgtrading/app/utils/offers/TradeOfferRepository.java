/*
 * Wraps each offer endpoint in one static call. Every request is built by
 * TradeOfferSession.connect, so currency rates, the login check and the user's profile are handled
 * before it is sent. The response body is then either handed to a parser or compared with "0".
 * List calls page with an offset string and return the parsed offers. Actions on a single offer
 * send its id and report success as a boolean. None of these calls sets a method, so each goes out
 * as GET, Jsoup's default.
 */
package eu.solvator.pubgtrading.app.utils.offers;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.jsoup.Connection;

public final class TradeOfferRepository {

    public static ArrayList<TradeOffer> getOffers(String offset, String search) throws IOException, JSONException {
        Connection conn = TradeOfferSession.connect("https://trading.example/pubgtrading/api/2/offers/getOffers.php")
                .data("offset", offset);
        // A null search sends no search parameter, so the server receives only the offset. An
        // empty string is still sent as a value.
        if (search != null)
            conn.data("search", search);
        return TradeOffer.parseOffers(conn.execute().body());
    }

    public static ArrayList<TradeOffer> getRankedOffers(String offset, String search) throws IOException, JSONException {
        Connection conn = TradeOfferSession.connect("https://trading.example/pubgtrading/api/2/offers/getRankedOffers.php")
                .data("offset", offset);
        if (search != null)
            conn.data("search", search);
        return TradeOffer.parseOffers(conn.execute().body());
    }

    public static ArrayList<TradeOffer> getLatestOffers(String offset, String search) throws IOException, JSONException {
        Connection conn = TradeOfferSession.connect("https://trading.example/pubgtrading/api/2/offers/getLatestOffers.php")
                .data("offset", offset);
        if (search != null)
            conn.data("search", search);
        return TradeOffer.parseOffers(conn.execute().body());
    }

    /**
     * Favourites take no search filter, only the offset.
     */
    public static ArrayList<TradeOffer> getFavoriteOffers(String offset) throws IOException, JSONException {
        return TradeOffer.parseOffers(TradeOfferSession.connect("https://trading.example/pubgtrading/api/2/offers/getFavoriteOffers.php")
                .data("offset", offset)
                .execute()
                .body());
    }

    /**
     * This reuses the getOffers endpoint but sends the user id in place of an offset, so no paging
     * or search value goes with it.
     */
    public static ArrayList<TradeOffer> getUserOffers(String user) throws IOException, JSONException {
        return TradeOffer.parseOffers(TradeOfferSession.connect("https://trading.example/pubgtrading/api/2/offers/getOffers.php")
                .data("user", user)
                .execute()
                .body());
    }

    public static ArrayList<TradeOffer> getNewCommentsOffers() throws IOException, JSONException {
        return TradeOffer.parseOffers(TradeOfferSession.connect("https://trading.example/pubgtrading/api/2/offers/getNewCommentsOffers.php")
                .execute()
                .body());
    }

    public static TradeOfferDetails getOfferDetails(String id) throws IOException, JSONException {
        // The id is both sent to the server and passed to the parser, so the parser gets it
        // alongside the response body.
        return TradeOfferDetails.fromJson(id, TradeOfferSession.connect("https://trading.example/pubgtrading/api/2/offers/getOfferDetails.php")
                .data("id", id)
                .execute()
                .body());
    }

    public static boolean removeOffer(String id) throws IOException {
        // Success is a body of exactly "0". Any other text, including an error message, yields
        // false, while network failures throw IOException instead.
        return "0".equals(TradeOfferSession.connect("https://trading.example/pubgtrading/api/2/offers/removeOffer.php")
                .data("id", id)
                .execute()
                .body());
    }

    public static boolean bumpOffer(String id) throws IOException {
        return "0".equals(TradeOfferSession.connect("https://trading.example/pubgtrading/api/2/offers/bumpOffer.php")
                .data("id", id)
                .execute()
                .body());
    }

    public static boolean addFavoriteOffer(String id) throws IOException {
        return "0".equals(TradeOfferSession.connect("https://trading.example/pubgtrading/api/2/offers/addFavoriteOffer.php")
                .data("id", id)
                .execute()
                .body());
    }

    public static boolean removeFavoriteOffer(String id) throws IOException {
        return "0".equals(TradeOfferSession.connect("https://trading.example/pubgtrading/api/2/offers/removeFavoriteOffer.php")
                .data("id", id)
                .execute()
                .body());
    }
}
