/*
 * Wraps HTTP calls to the Steam Community market. It can search listings one page at a time, load
 * or refresh a single item from its render endpoint, and fetch an item's lowest price. Each call
 * builds its request through SteamHttp and parses the response body as JSON. It then hands the
 * HTML or fields inside to MarketListing or MarketItem. search separates zero-priced listings and
 * keeps only their count in the MarketPage.
 */
package eu.solvator.pubgtrading.app.utils.wrapper;

import eu.solvator.java.utils.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

public final class Market {

    /**
     * Each constant maps to the search request's sort_column and sort_dir parameters.
     */
    public enum SortMode {
        DEFAULT,
        NAME_ASCENDING,
        NAME_DESCENDING,
        PRICE_ASCENDING,
        PRICE_DESCENDING;

        public String getSortColumn() {
            switch (this) {
                case DEFAULT:
                    return "popular";

                case NAME_ASCENDING:
                case NAME_DESCENDING:
                    return "name";

                case PRICE_ASCENDING:
                case PRICE_DESCENDING:
                    return "price";

                // None of the five constants reaches this branch, because each one has its own
                // case above.
                default:
                    return "";
            }
        }

        /**
         * DEFAULT counts as descending, so a default search sends sort_column=popular with
         * sort_dir=desc. A constant with no case of its own falls to the ascending branch.
         */
        public boolean isDescending() {
            switch (this) {
                default:
                case NAME_ASCENDING:
                case PRICE_ASCENDING:
                    return false;

                case DEFAULT:
                case NAME_DESCENDING:
                case PRICE_DESCENDING:
                    return true;
            }
        }
    }

    /**
     * page is zero-based and fixed at 50 rows per request, so page 2 sends start=100 and count=50.
     * app is sent as appid. term is sent as query, with search_descriptions=0.
     */
    public static MarketPage search(final int page, final String term, String app, final SortMode sortMode) throws IOException, JSONException {
        final Connection c = SteamHttp.connect("http://steamcommunity.com/market/search/render/").method(Connection.Method.GET)
                .data("start", String.valueOf(page * 50)).data("count", String.valueOf(50)).data("search_descriptions", "0").data("appid", app).data("query", term);
        c.data("sort_column", sortMode.getSortColumn()).data("sort_dir", sortMode.isDescending() ? "desc" : "asc");
        final JSONObject o = new JSONObject(c.execute().body());

        // results_html carries the rendered listing rows, which MarketListing scrapes into
        // objects.
        final ArrayList<MarketListing> listings = MarketListing.parseListings(Jsoup.parse(o.getString("results_html")));
        ArrayList<MarketListing> unavailable = new ArrayList<>();
        // Zero-priced rows go into a separate list first, because removing from listings while
        // iterating it would throw ConcurrentModificationException.
        for (MarketListing listing : listings)
            if (TextUtils.parsePrice(listing.getPrice()) == 0) unavailable.add(listing);
        listings.removeAll(unavailable);

        return new MarketPage(listings, unavailable.size());
    }

    /**
     * url is the item's market page. The render suffix requests its JSON form with currency=1.
     * MarketItem.parse then makes a second request to url itself.
     */
    public static MarketItem loadItem(String url) throws IOException, JSONException {
        final Connection c = SteamHttp.connect(url + "/render?currency=1");
        final JSONObject o = new JSONObject(c.execute().body());

        return MarketItem.parse(o, url);
    }

    /**
     * Fills the passed item instead of making a new one. Fields that parse does not set, such as
     * price and marketNotifications, keep their values.
     */
    public static MarketItem refreshItem(MarketItem item) throws IOException, JSONException {
        final Connection c = SteamHttp.connect(item.getUrl() + "/render?currency=1");
        final JSONObject o = new JSONObject(c.execute().body());

        return MarketItem.parse(item, o, item.getUrl());
    }

    public static String fetchLowestPrice(String appId, String name) throws IOException, JSONException {
        final Connection c = SteamHttp.connect("http://steamcommunity.com/market/priceoverview/").data("appid", appId).data("market_hash_name", name);
        // Only the text between the body tags is parsed as JSON, after trimming whitespace.
        final JSONObject o = new JSONObject(TextUtils.substringBetween(c.execute().body(), "<body>", "</body>").trim());

        // Returns the formatted price string exactly as the response gives it, not a number.
        return o.getString("lowest_price");
    }
}
