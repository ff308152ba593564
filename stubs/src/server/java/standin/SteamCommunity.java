/*
 * Stand-in servers (test code, not part of the app): the Steam community pages the app reads over
 * http, built from the seed's items. steamcommunity.com: market/search/render/ (JSON with the
 * result rows as HTML), market/listings/<appid>/<name> (the page with the price history in
 * `var line1=[...]`), its /render (JSON: assets and the recent listings as HTML),
 * market/priceoverview/ (JSON inside <body>), a plain profile page; a 429 while a test asked for
 * it. steamcommunity-a.akamaihd.net: every image is the placeholder PNG.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.Http.Answer;
import standin.Http.Request;
import standin.Store.Item;
import standin.Store.Listing;
import standin.Store.User;

final class SteamCommunity {

    static final String COMMUNITY = "http://steamcommunity.com";

    private final Store store;
    private final byte[] placeholderPng;

    SteamCommunity(Store store, byte[] placeholderPng) {
        this.store = store;
        this.placeholderPng = placeholderPng;
    }

    Answer handle(Request r) throws JSONException {
        if ("steamcommunity-a.akamaihd.net".equals(r.host))
            return new Answer(200, "image/png", placeholderPng);
        if (!"steamcommunity.com".equals(r.host))
            return Http.status(404, "Not found");
        String path = r.path;
        if (path.startsWith("/market/")) {
            if (store.tooManyRequests > 0) {
                store.tooManyRequests--;
                return Http.status(429, "Too Many Requests");
            }
            if (path.equals("/market/search/render") || path.equals("/market/search/render/"))
                return search(r);
            if (path.equals("/market/priceoverview") || path.equals("/market/priceoverview/"))
                return priceOverview(r);
            if (path.startsWith("/market/listings/")) {
                String rest = path.substring("/market/listings/".length());
                boolean render = rest.endsWith("/render") || rest.endsWith("/render/");
                if (render)
                    rest = rest.substring(0, rest.lastIndexOf("/render"));
                int slash = rest.indexOf('/');
                if (slash > 0) {
                    Item item = store.itemByName(rest.substring(0, slash), rest.substring(slash + 1));
                    return render ? render(item, r) : listingPage(item, rest.substring(slash + 1));
                }
            }
        }
        if (path.startsWith("/profiles/")) {
            String id = path.substring("/profiles/".length()).split("/")[0];
            User u = store.findUser(id);
            if (u != null)
                return Http.html("<!DOCTYPE html><html><head><title>Steam Community :: " + Http.escape(u.name)
                        + "</title></head><body><img src=\"" + u.avatarUrl() + "\" alt=\"\"><h1>" + Http.escape(u.name) + "</h1></body></html>");
        }
        return Http.status(404, "Not found");
    }

    static String listingUrl(Item item) {
        return COMMUNITY + "/market/listings/" + item.appId + "/" + Http.encodeSegment(item.marketHashName);
    }

    /** Steam's currencies 1 USD, 2 GBP, 3 EUR, 5 RUB with the seed's rates; else USD. */
    private String money(double usd, String currency, boolean withCode) {
        Double rate = store.rates.get(currency);
        if (rate == null) {
            rate = 1.0;
            currency = "1";
        }
        double v = Math.round(usd * rate * 100) / 100d;
        switch (currency) {
            case "2":
                return String.format(Locale.US, "\u00a3%.2f", v);
            case "3":
                return String.format(Locale.US, "%.2f\u20ac", v).replace('.', ',');
            case "5":
                return String.format(Locale.US, "%.2f p\u0443\u0431.", v).replace('.', ',');
            default:
                return String.format(Locale.US, "$%.2f", v) + (withCode ? " USD" : "");
        }
    }

    private static String grouped(int n) {
        return String.format(Locale.US, "%,d", n);
    }

    // ----- search

    private Answer search(Request r) throws JSONException {
        final String appId = r.param("appid", "").trim();
        final String query = r.param("query", "").trim().toLowerCase(Locale.ENGLISH);
        final boolean inDescriptions = "1".equals(r.param("search_descriptions"));
        final String column = r.param("sort_column", "popular");
        final boolean descending = "desc".equals(r.param("sort_dir", "popular".equals(column) ? "desc" : "asc"));
        int start = Math.max(0, r.intParam("start", 0));
        int count = Math.min(100, Math.max(0, r.intParam("count", 10)));

        List<Item> found = new ArrayList<>();
        for (Item it : store.items.values()) {
            if (!appId.isEmpty() && !appId.equals(it.appId))
                continue;
            String text = it.marketHashName + (inDescriptions && it.descriptions != null ? "\n" + it.descriptions : "");
            boolean all = true;
            for (String w : query.isEmpty() ? new String[0] : query.split("\\s+"))
                all &= text.toLowerCase(Locale.ENGLISH).contains(w);
            if (all)
                found.add(it);
        }
        Collections.sort(found, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                int c;
                if ("name".equals(column))
                    c = a.marketHashName.compareToIgnoreCase(b.marketHashName);
                else if ("price".equals(column))
                    c = Double.compare(a.lowestListing(), b.lowestListing());
                else
                    c = Integer.compare(a.sellListings, b.sellListings);
                if (descending)
                    c = -c;
                return c != 0 ? c : a.marketHashName.compareToIgnoreCase(b.marketHashName);
            }
        });

        StringBuilder html = new StringBuilder();
        if (found.isEmpty())
            html.append("<div class=\"market_listing_table_message\">There were no items matching your search. Try again with different keywords.</div>");
        for (int i = start; i < found.size() && i < start + count; i++) {
            Item it = found.get(i);
            String color = it.color == null ? "" : " style=\"color: #" + it.color + ";\"";
            html.append("<a class=\"market_listing_row_link\" href=\"").append(listingUrl(it)).append("\" id=\"resultlink_").append(i - start).append("\">")
                    .append("<div class=\"market_listing_row market_recent_listing_row market_listing_searchresult\" id=\"result_").append(i - start)
                    .append("\" data-appid=\"").append(it.appId).append("\" data-hash-name=\"").append(Http.escape(it.marketHashName)).append("\">")
                    .append("<img id=\"result_").append(i - start).append("_image\" src=\"").append(Store.IMAGE_BASE).append(it.icon)
                    .append("/62fx62f\" class=\"market_listing_item_img\" alt=\"\" />")
                    .append("<div class=\"market_listing_right_cell market_listing_their_price\"><span class=\"market_table_value normal_price\">Starting at:<br/>")
                    .append("<span class=\"normal_price\" data-price=\"").append(Math.round(it.lowestListing() * 100)).append("\" data-currency=\"1\">")
                    .append(money(it.lowestListing(), "1", true)).append("</span></span></div>")
                    .append("<div class=\"market_listing_right_cell market_listing_num_listings\"><span class=\"market_table_value\">")
                    .append("<span class=\"market_listing_num_listings_qty\" data-qty=\"").append(it.sellListings).append("\">")
                    .append(grouped(it.sellListings)).append("</span></span></div>")
                    .append("<div class=\"market_listing_item_name_block\"><span id=\"result_").append(i - start)
                    .append("_name\" class=\"market_listing_item_name\"").append(color).append(">").append(Http.escape(it.marketHashName)).append("</span><br/>")
                    .append("<span class=\"market_listing_game_name\">").append(Http.escape(gameName(it.appId))).append("</span></div>")
                    .append("</div></a>\n");
        }

        JSONObject searchData = new JSONObject();
        searchData.put("query", r.param("query", ""));
        searchData.put("search_descriptions", inDescriptions);
        searchData.put("total_count", found.size());
        searchData.put("pagesize", count);
        searchData.put("prefix", "searchResults");
        searchData.put("class_prefix", "market");
        JSONObject o = new JSONObject();
        o.put("success", true);
        o.put("start", start);
        o.put("pagesize", count);
        o.put("total_count", found.size());
        o.put("searchdata", searchData);
        o.put("results_html", html.toString());
        return Http.text(o.toString());
    }

    private String gameName(String appId) {
        String name = store.apps.get(appId);
        return name == null ? appId : name;
    }

    // ----- one listing

    private Answer render(Item item, Request r) throws JSONException {
        JSONObject o = new JSONObject();
        if (item == null) {
            o.put("success", false);
            return Http.text(o.toString());
        }
        String currency = r.param("currency", "1");
        int start = Math.max(0, r.intParam("start", 0));
        int count = Math.min(100, Math.max(1, r.intParam("count", 10)));

        JSONObject asset = new JSONObject();
        asset.put("currency", 0);
        asset.put("appid", Integer.parseInt(item.appId));
        asset.put("contextid", "2");
        asset.put("classid", item.classId);
        asset.put("instanceid", item.instanceId);
        asset.put("icon_url", item.icon);
        asset.put("name", item.marketHashName);
        asset.put("market_hash_name", item.marketHashName);
        asset.put("market_name", item.marketHashName);
        if (item.color != null)
            asset.put("name_color", item.color);
        asset.put("type", item.type);
        asset.put("tradable", 1);
        asset.put("marketable", 1);
        asset.put("commodity", item.commodity ? 1 : 0);
        if (item.descriptions != null)
            asset.put("descriptions", item.descriptions);

        JSONObject byAsset = new JSONObject();
        JSONObject listingInfo = new JSONObject();
        StringBuilder html = new StringBuilder("<div id=\"searchResultsRows\"><div class=\"market_listing_table_header\">"
                + "<span class=\"market_listing_right_cell market_listing_their_price\">PRICE</span>"
                + "<span class=\"market_listing_right_cell market_listing_seller\">SELLER</span><span>NAME</span></div>");
        if (item.listings.isEmpty())
            html.append("<div class=\"market_listing_table_message\">There are no listings for this item.</div>");
        List<Listing> listings = new ArrayList<>(item.listings);
        Collections.sort(listings, new Comparator<Listing>() {
            @Override
            public int compare(Listing a, Listing b) {
                return Double.compare(a.price, b.price);
            }
        });
        for (int i = start; i < listings.size() && i < start + count; i++) {
            Listing l = listings.get(i);
            String assetId = "9" + l.id;
            byAsset.put(assetId, new JSONObject(asset.toString()).put("id", assetId).put("amount", "1"));
            JSONObject info = new JSONObject();
            info.put("listingid", l.id);
            info.put("price", Math.round(l.price / 1.15 * 100));
            info.put("fee", Math.round(l.price * 100) - Math.round(l.price / 1.15 * 100));
            info.put("asset", new JSONObject().put("currency", 0).put("appid", Integer.parseInt(item.appId)).put("contextid", "2").put("id", assetId).put("amount", "1"));
            listingInfo.put(l.id, info);
            html.append("<div class=\"market_listing_row market_recent_listing_row listing_").append(l.id).append("\" id=\"listing_").append(l.id).append("\">")
                    .append("<div class=\"market_listing_item_img_container\"><img id=\"listing_").append(l.id).append("_image\" src=\"")
                    .append(Store.IMAGE_BASE).append(item.icon).append("/62fx62f\" class=\"market_listing_item_img\" alt=\"\" /></div>")
                    .append("<div class=\"market_listing_right_cell market_listing_their_price\"><span class=\"market_table_value\">")
                    .append("<span class=\"market_listing_price market_listing_price_with_fee\">").append(money(l.price, currency, true)).append("</span>")
                    .append("<span class=\"market_listing_price market_listing_price_without_fee\">").append(money(l.price / 1.15, currency, true)).append("</span>")
                    .append("</span></div>")
                    .append("<div class=\"market_listing_right_cell market_listing_seller\"><span class=\"market_listing_owner_avatar\">")
                    .append("<span class=\"playerAvatar offline\"><img src=\"").append(Store.AVATAR_BASE).append(l.seller).append(".jpg\" alt=\"\" /></span></span></div>")
                    .append("<div class=\"market_listing_item_name_block\"><span class=\"market_listing_item_name\">").append(Http.escape(item.marketHashName))
                    .append("</span><br/><span class=\"market_listing_game_name\">").append(Http.escape(gameName(item.appId))).append("</span></div>")
                    .append("</div>\n");
        }
        html.append("</div>");
        if (byAsset.length() == 0)
            byAsset.put("0", asset);

        o.put("success", true);
        o.put("start", start);
        o.put("pagesize", count);
        o.put("total_count", item.listings.size());
        o.put("results_html", html.toString());
        o.put("listinginfo", listingInfo);
        o.put("assets", new JSONObject().put(item.appId, new JSONObject().put("2", byAsset)));
        return Http.text(o.toString());
    }

    /** History points: [daysAgo, price, volume] dated days before today 01:00 UTC, oldest first. */
    private static String line1(Item item) throws JSONException {
        SimpleDateFormat f = new SimpleDateFormat("MMM dd yyyy HH: +0", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        today.set(Calendar.HOUR_OF_DAY, 1);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        List<double[]> points = new ArrayList<>(item.history);
        Collections.sort(points, new Comparator<double[]>() {
            @Override
            public int compare(double[] a, double[] b) {
                return Double.compare(b[0], a[0]);
            }
        });
        JSONArray line = new JSONArray();
        for (double[] p : points) {
            JSONArray point = new JSONArray();
            point.put(f.format(new Date(today.getTimeInMillis() - Math.round(p[0] * Store.DAY))));
            point.put(p[1]);
            point.put(String.valueOf((long) p[2]));
            line.put(point);
        }
        return line.toString();
    }

    private Answer listingPage(Item item, String requestedName) throws JSONException {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><title>Steam Community Market :: Listings for ")
                .append(Http.escape(requestedName)).append("</title></head><body>");
        if (item == null)
            return Http.html(page.append("<div class=\"market_listing_table_message\">There are no listings for this item.</div></body></html>").toString());
        page.append("<div class=\"market_listing_nav\"><a href=\"").append(COMMUNITY).append("/market/search?appid=").append(item.appId).append("\">")
                .append(Http.escape(gameName(item.appId))).append("</a> &gt; <a href=\"").append(listingUrl(item)).append("\">")
                .append(Http.escape(item.marketHashName)).append("</a></div>")
                .append("<h1 id=\"largeiteminfo_item_name\" class=\"hover_item_name\"")
                .append(item.color == null ? "" : " style=\"color: #" + item.color + ";\"").append(">").append(Http.escape(item.marketHashName)).append("</h1>")
                .append("<img src=\"").append(Store.IMAGE_BASE).append(item.icon).append("/360fx360f\" alt=\"\">")
                .append("<script type=\"text/javascript\">\n\t\tvar line1=").append(line1(item)).append(";\n")
                .append("\t\tvar g_timePriceHistoryEarliest = new Date();\n</script>")
                .append("</body></html>");
        return Http.html(page.toString());
    }

    /** JSON inside <body>: lowest_price only while someone sells, volume of the last day. */
    private Answer priceOverview(Request r) throws JSONException {
        Item item = store.itemByName(r.param("appid", ""), r.param("market_hash_name", ""));
        String currency = r.param("currency", "1");
        JSONObject o = new JSONObject();
        if (item == null) {
            o.put("success", false);
        } else {
            o.put("success", true);
            if (!item.listings.isEmpty())
                o.put("lowest_price", money(item.lowestListing(), currency, false));
            long volume = 0;
            double median = 0;
            for (double[] p : item.history)
                if (p[0] <= 1) {
                    volume += (long) p[2];
                    median = p[1];
                }
            if (volume > 0) {
                o.put("volume", grouped((int) volume));
                o.put("median_price", money(median, currency, false));
            }
        }
        // The overview JSON is wrapped in a bare HTML page, unlike steamcommunity.com's
        // priceoverview, which answers with the JSON object alone.
        return Http.html("<html><head></head><body>" + o + "</body></html>");
    }
}
