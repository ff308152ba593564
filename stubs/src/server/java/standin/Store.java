/*
 * Stand-in servers (test code, not part of the app): the state behind them. Loaded from the one
 * seed file stubs/data/seed.json (users, items with price history and listings, inventories,
 * offers, comments, favourites, news, referral campaign, currency rates); the endpoints in
 * TradingApi and SteamCommunity read and change it. Every access runs under the Store's lock.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds its state in one pass of load, in an order that matters because later sections look up
 * earlier ones. Items load before inventories, whose assets find their item by class id, and an
 * unknown class id stops the load with a Refusal. Inventories load before offers and comments,
 * whose items go through ownedItems and wantedItems and must name assets the owner holds or known
 * items. Seeded ages in hours or days become times relative to the moment of loading, so a reset
 * shifts them to the new current time. The next offer and comment ids are one past the largest
 * seeded numeric id, so seeded ids must parse as integers.
 */
final class Store {

    static final long HOUR = 3600_000L;
    static final long DAY = 24 * HOUR;
    static final long BUMP_INTERVAL = 4 * HOUR;

    static final String SPECIAL_APP = "-1";
    static final String IMAGE_BASE = "http://steamcommunity-a.akamaihd.net/economy/image/";
    static final String AVATAR_BASE = "http://steamcommunity-a.akamaihd.net/public/images/avatars/";

    /** An answer other than "0": the endpoint sends its text as the body. */
    static final class Refusal extends Exception {
        Refusal(String message) {
            super(message);
        }
    }

    static final class User {
        String id, name, vanity, avatar, tradeUrl, pushToken, referralCode;
        int referrals;
        boolean inventoryPrivate;

        String profileUrl() {
            return "http://steamcommunity.com/profiles/" + id;
        }

        String avatarUrl() {
            return AVATAR_BASE + avatar + "_full.jpg";
        }
    }

    static final class Listing {
        String id;
        double price;
        String seller;
    }

    static final class Item {
        String appId, classId, instanceId, marketHashName, color, icon, type;
        boolean commodity;
        Double price;
        JSONArray descriptions, tags, fraudwarnings;
        int sellListings;
        /** [daysAgo, price, volume], oldest first. */
        final List<double[]> history = new ArrayList<>();
        final List<Listing> listings = new ArrayList<>();

        /** The lowest asking price, 0 with no listing. */
        double lowestListing() {
            double min = 0;
            for (Listing l : listings)
                if (min == 0 || l.price < min)
                    min = l.price;
            return min;
        }
    }

    static final class Asset {
        String id;
        Item item;
        String floatValue;
    }

    /** One item of an offer or comment: the id the app sent, under its app id. */
    static final class OfferItem {
        String appId, id;
        /** null for the special items (app id "-1"). */
        Item item;
        /** The owner's asset for offered items, null for wanted ones. */
        Asset asset;
        String specialName;

        JSONObject toJson() throws JSONException {
            JSONObject o = new JSONObject();
            if (item == null) {
                o.put("marketHashName", specialName);
                return o;
            }
            o.put("marketHashName", item.marketHashName);
            o.put("iconUrl", item.icon);
            if (asset != null && asset.floatValue != null)
                o.put("itemFloat", asset.floatValue);
            o.put("price", item.price == null ? JSONObject.NULL : String.format(Locale.US, "%.2f", item.price));
            return o;
        }
    }

    static final class Offer {
        String id, description;
        User owner;
        List<OfferItem> offer = new ArrayList<>(), want = new ArrayList<>();
        long created, lastBump;
        int unread;
    }

    static final class Comment {
        String id, text;
        Offer offer;
        User user;
        List<OfferItem> items = new ArrayList<>();
        long updated;
    }

    final Map<String, String> apps = new LinkedHashMap<>();
    final Map<String, Double> rates = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    /** By class id. */
    final Map<String, Item> items = new LinkedHashMap<>();
    /** user id -> asset id -> asset. */
    final Map<String, Map<String, Asset>> inventories = new LinkedHashMap<>();
    final Map<String, Offer> offers = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    /** user id -> offer ids, in the order they were added. */
    final Map<String, LinkedHashSet<String>> favorites = new LinkedHashMap<>();
    /** PHPSESSID -> user id. */
    final Map<String, String> sessions = new LinkedHashMap<>();
    /** The push host's queue: push token -> data messages. */
    final Map<String, List<Map<String, String>>> pushQueue = new LinkedHashMap<>();
    JSONObject news;
    String campaignTitle, campaignDescription, campaignFinished;
    long campaignEnd;
    int nextOfferId = 1, nextCommentId = 1;
    /** How many coming steamcommunity.com market calls answer 429. */
    int tooManyRequests;
    /** How many coming market or getInventory.php calls answer failStatus. */
    int failCount, failStatus;

    static Store load(String seedText) throws JSONException, Refusal {
        long now = System.currentTimeMillis();
        JSONObject seed = new JSONObject(seedText);
        Store s = new Store();

        JSONObject apps = seed.getJSONObject("apps");
        for (Iterator<String> it = apps.keys(); it.hasNext(); ) {
            String key = it.next();
            s.apps.put(key, apps.getString(key));
        }
        JSONObject rates = seed.getJSONObject("rates");
        for (Iterator<String> it = rates.keys(); it.hasNext(); ) {
            String key = it.next();
            s.rates.put(key, rates.getDouble(key));
        }

        JSONArray users = seed.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject o = users.getJSONObject(i);
            User u = new User();
            u.id = o.getString("id");
            u.name = o.getString("name");
            u.vanity = o.optString("vanity", null);
            u.avatar = o.getString("avatar");
            u.tradeUrl = text(o, "tradeUrl");
            u.pushToken = text(o, "pushToken");
            u.referralCode = text(o, "referralCode");
            u.referrals = o.optInt("referrals");
            u.inventoryPrivate = o.optBoolean("inventoryPrivate");
            s.users.put(u.id, u);
        }

        JSONArray items = seed.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            Item it = new Item();
            it.appId = o.getString("appid");
            it.classId = o.getString("classid");
            it.instanceId = o.getString("instanceid");
            it.marketHashName = o.getString("market_hash_name");
            it.color = text(o, "name_color");
            it.icon = o.getString("icon");
            it.type = o.optString("type", "");
            it.commodity = o.getBoolean("commodity");
            it.price = o.isNull("price") ? null : o.getDouble("price");
            it.descriptions = o.optJSONArray("descriptions");
            it.tags = o.optJSONArray("tags");
            it.fraudwarnings = o.optJSONArray("fraudwarnings");
            it.sellListings = o.optInt("sellListings");
            JSONArray history = o.getJSONArray("history");
            for (int j = 0; j < history.length(); j++) {
                JSONArray p = history.getJSONArray(j);
                it.history.add(new double[] {p.getDouble(0), p.getDouble(1), p.getDouble(2)});
            }
            JSONArray listings = o.getJSONArray("listings");
            for (int j = 0; j < listings.length(); j++) {
                JSONObject l = listings.getJSONObject(j);
                Listing listing = new Listing();
                listing.id = it.classId + String.format(Locale.US, "%04d", j);
                listing.price = l.getDouble("price");
                listing.seller = l.getString("seller");
                it.listings.add(listing);
            }
            s.items.put(it.classId, it);
        }

        JSONObject inventories = seed.getJSONObject("inventories");
        for (Iterator<String> it = inventories.keys(); it.hasNext(); ) {
            String userId = it.next();
            JSONObject inv = inventories.getJSONObject(userId);
            Map<String, Asset> assets = new LinkedHashMap<>();
            for (Iterator<String> ids = inv.keys(); ids.hasNext(); ) {
                String assetId = ids.next();
                JSONObject a = inv.getJSONObject(assetId);
                Asset asset = new Asset();
                asset.id = assetId;
                asset.item = s.items.get(a.getString("classid"));
                if (asset.item == null)
                    throw new Refusal("seed: unknown class id " + a.getString("classid"));
                asset.floatValue = a.has("float") ? a.getString("float") : null;
                assets.put(assetId, asset);
            }
            s.inventories.put(userId, assets);
        }

        int maxId = 0;
        JSONArray offers = seed.getJSONArray("offers");
        for (int i = 0; i < offers.length(); i++) {
            JSONObject o = offers.getJSONObject(i);
            Offer offer = new Offer();
            offer.id = o.getString("id");
            offer.owner = s.users.get(o.getString("owner"));
            offer.description = o.getString("description");
            offer.offer = s.ownedItems(offer.owner, o.getJSONObject("offer"));
            offer.want = s.wantedItems(o.getJSONObject("want"));
            offer.created = now - o.getLong("createdHoursAgo") * HOUR;
            offer.lastBump = now - o.getLong("bumpedHoursAgo") * HOUR;
            offer.unread = o.optInt("unreadComments");
            s.offers.put(offer.id, offer);
            maxId = Math.max(maxId, Integer.parseInt(offer.id));
        }
        s.nextOfferId = maxId + 1;

        maxId = 0;
        JSONArray comments = seed.getJSONArray("comments");
        for (int i = 0; i < comments.length(); i++) {
            JSONObject o = comments.getJSONObject(i);
            Comment c = new Comment();
            c.id = o.getString("id");
            c.offer = s.offers.get(o.getString("offer"));
            c.user = s.users.get(o.getString("user"));
            c.text = o.getString("text");
            c.items = s.ownedItems(c.user, o.getJSONObject("items"));
            c.updated = now - o.getLong("hoursAgo") * HOUR;
            s.comments.put(c.id, c);
            maxId = Math.max(maxId, Integer.parseInt(c.id));
        }
        s.nextCommentId = maxId + 1;

        JSONObject favorites = seed.getJSONObject("favorites");
        for (Iterator<String> it = favorites.keys(); it.hasNext(); ) {
            String userId = it.next();
            JSONArray ids = favorites.getJSONArray(userId);
            LinkedHashSet<String> set = new LinkedHashSet<>();
            for (int i = 0; i < ids.length(); i++)
                set.add(ids.getString(i));
            s.favorites.put(userId, set);
        }

        s.news = seed.getJSONObject("news");
        JSONObject referral = seed.getJSONObject("referral");
        s.campaignTitle = referral.getString("title");
        s.campaignDescription = referral.getString("description");
        s.campaignFinished = referral.getString("finished");
        s.campaignEnd = now + referral.getLong("endsInDays") * DAY;
        return s;
    }

    private static String text(JSONObject o, String key) throws JSONException {
        return o.isNull(key) ? null : o.getString(key);
    }

    // ----- sessions and users

    String newSession(User user) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, user.id);
        return id;
    }

    User sessionUser(String sessionId) {
        String id = sessionId == null ? null : sessions.get(sessionId);
        return id == null ? null : users.get(id);
    }

    /** By steam id, or by the vanity name. */
    User findUser(String idOrName) {
        if (idOrName == null)
            return null;
        User u = users.get(idOrName.trim());
        if (u != null)
            return u;
        for (User v : users.values())
            if (v.vanity != null && v.vanity.equalsIgnoreCase(idOrName.trim()))
                return v;
        return null;
    }

    Map<String, Asset> inventory(User user) {
        Map<String, Asset> inv = inventories.get(user.id);
        if (inv == null) {
            inv = new LinkedHashMap<>();
            inventories.put(user.id, inv);
        }
        return inv;
    }

    // ----- items

    static OfferItem special(String id) throws Refusal {
        OfferItem oi = new OfferItem();
        oi.appId = SPECIAL_APP;
        oi.id = id;
        if ("1000".equals(id))
            oi.specialName = "Anything";
        else if ("2000".equals(id))
            oi.specialName = "Keys";
        else
            throw new Refusal("Unknown special item " + id);
        return oi;
    }

    /** Items from the user's inventory: {"appId": ["assetId", ...]}. */
    List<OfferItem> ownedItems(User user, JSONObject byApp) throws JSONException, Refusal {
        List<OfferItem> list = new ArrayList<>();
        for (Iterator<String> it = byApp.keys(); it.hasNext(); ) {
            String appId = it.next();
            JSONArray ids = byApp.getJSONArray(appId);
            for (int i = 0; i < ids.length(); i++)
                list.add(ownedItem(user, appId, ids.getString(i)));
        }
        return list;
    }

    OfferItem ownedItem(User user, String appId, String id) throws Refusal {
        if (SPECIAL_APP.equals(appId))
            return special(id);
        Asset asset = inventory(user).get(id);
        if (asset == null || !asset.item.appId.equals(appId))
            throw new Refusal("Item " + id + " is not in your inventory");
        OfferItem oi = new OfferItem();
        oi.appId = appId;
        oi.id = id;
        oi.item = asset.item;
        oi.asset = asset;
        return oi;
    }

    /** Wanted items: {"appId": ["itemId", ...]}. */
    List<OfferItem> wantedItems(JSONObject byApp) throws JSONException, Refusal {
        List<OfferItem> list = new ArrayList<>();
        for (Iterator<String> it = byApp.keys(); it.hasNext(); ) {
            String appId = it.next();
            JSONArray ids = byApp.getJSONArray(appId);
            for (int i = 0; i < ids.length(); i++)
                list.add(wantedItem(appId, ids.getString(i)));
        }
        return list;
    }

    /**
     * A wanted item id names an item of the app by class id, by market hash name, or by its
     * market listing URL (http://steamcommunity.com/market/listings/appId/name).
     */
    OfferItem wantedItem(String appId, String id) throws Refusal {
        if (SPECIAL_APP.equals(appId))
            return special(id);
        Item item = findItem(appId, id);
        if (item == null)
            throw new Refusal("Unknown item " + id);
        OfferItem oi = new OfferItem();
        oi.appId = appId;
        oi.id = id;
        oi.item = item;
        return oi;
    }

    Item findItem(String appId, String id) {
        Item item = items.get(id);
        if (item != null && item.appId.equals(appId))
            return item;
        String name = id;
        String marker = "/market/listings/" + appId + "/";
        int at = id.indexOf(marker);
        if (at >= 0)
            name = Http.decode(id.substring(at + marker.length()));
        return itemByName(appId, name);
    }

    Item itemByName(String appId, String name) {
        for (Item it : items.values())
            if (it.appId.equals(appId) && it.marketHashName.equals(name))
                return it;
        return null;
    }

    // ----- JSON of the maker's API

    static JSONObject itemsJson(List<OfferItem> list) throws JSONException {
        JSONObject byApp = new JSONObject();
        for (OfferItem oi : list) {
            JSONObject app = byApp.optJSONObject(oi.appId);
            if (app == null) {
                app = new JSONObject();
                byApp.put(oi.appId, app);
            }
            app.put(oi.id, oi.toJson());
        }
        return byApp;
    }

    static boolean bumpAvailable(Offer offer, User viewer, long now) {
        return viewer == offer.owner && now - offer.lastBump >= BUMP_INTERVAL;
    }

    JSONObject offerJson(Offer offer, User viewer, long now) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", offer.id);
        o.put("description", offer.description);
        o.put("offer", itemsJson(offer.offer));
        o.put("want", itemsJson(offer.want));
        o.put("bump", bumpAvailable(offer, viewer, now));
        o.put("newComments", viewer == offer.owner ? offer.unread : 0);
        o.put("username", offer.owner.name);
        return o;
    }

    JSONObject commentJson(Comment c) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", c.id);
        JSONObject user = new JSONObject();
        user.put("id", c.user.id);
        user.put("name", c.user.name);
        o.put("user", user);
        o.put("updated", utc(c.updated));
        o.put("text", c.text);
        if (!c.items.isEmpty())
            o.put("items", itemsJson(c.items));
        return o;
    }

    static String utc(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    List<Comment> commentsOf(Offer offer) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values())
            if (c.offer == offer)
                list.add(c);
        return list;
    }

    int favoriteCount(Offer offer) {
        int n = 0;
        for (LinkedHashSet<String> set : favorites.values())
            if (set.contains(offer.id))
                n++;
        return n;
    }

    LinkedHashSet<String> favoritesOf(User user) {
        LinkedHashSet<String> set = favorites.get(user.id);
        if (set == null) {
            set = new LinkedHashSet<>();
            favorites.put(user.id, set);
        }
        return set;
    }

    void push(String token, Map<String, String> data) {
        if (token == null)
            return;
        List<Map<String, String>> queue = pushQueue.get(token);
        if (queue == null) {
            queue = new ArrayList<>();
            pushQueue.put(token, queue);
        }
        queue.add(data);
    }
}
