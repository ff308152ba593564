/*
 * Stand-in servers (test code, not part of the app): the maker's HTTPS endpoints. Trade offers,
 * users, sessions and push tokens on trading.example/pubgtrading/api/2/offers/ (and the inventory
 * at getInventory.php there); the sign-in pages and saveToken.php on trading-api.example under
 * /api/2/offers/ and /pubgtrading/api/2/offers/; the referral campaign on service.example; the
 * dashboard news on backend.example; the currency rates on rates.example. Answers are 200
 * text/plain ("0" on success, other text on failure) or text/html.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.Http.Answer;
import standin.Http.Request;
import standin.Store.Asset;
import standin.Store.Comment;
import standin.Store.Item;
import standin.Store.Offer;
import standin.Store.OfferItem;
import standin.Store.Refusal;
import standin.Store.User;

final class TradingApi {

    /** Where the sign-in sends the browser back to the app: the app's sign-in deep link. */
    static final String SIGN_IN_RETURN = "pubgtrading://signin?session=";
    static final String SIGN_IN_IMAGE = "https://steamcommunity-a.akamaihd.net/public/images/signinthroughsteam/sits_landing.png";
    static final int PAGE = 10;

    private final Store store;

    TradingApi(Store store) {
        this.store = store;
    }

    Answer handle(Request r) throws JSONException {
        try {
            if ("trading.example".equals(r.host) && r.path.startsWith("/pubgtrading/api/2/offers/"))
                return offers(r, r.path.substring("/pubgtrading/api/2/offers/".length()));
            if ("trading-api.example".equals(r.host)) {
                String name = r.path.startsWith("/pubgtrading/api/2/offers/") ? r.path.substring("/pubgtrading/api/2/offers/".length())
                        : r.path.startsWith("/api/2/offers/") ? r.path.substring("/api/2/offers/".length()) : null;
                if ("login.php".equals(name))
                    return login(r);
                if ("saveToken.php".equals(name))
                    return saveToken(r);
            }
            if ("service.example".equals(r.host) && "/api/2/referral/getReferrals.php".equals(r.path))
                return referrals(r);
            if ("service.example".equals(r.host) && "/api/2/referral/saveReferralCode.php".equals(r.path))
                return saveReferralCode(r);
            if ("backend.example".equals(r.host) && "/pubgtrading/api/2/getDashboardNews.php".equals(r.path))
                return Http.text(store.news.toString());
            if ("rates.example".equals(r.host) && "/trading/api/2/getCurrency.php".equals(r.path))
                return Http.text(new JSONObject(store.rates).toString());
            return Http.status(404, "Not found");
        } catch (Refusal refusal) {
            return Http.text(refusal.getMessage());
        }
    }

    private Answer offers(Request r, String name) throws JSONException, Refusal {
        long now = System.currentTimeMillis();
        User me = store.sessionUser(r.sessionId);
        switch (name) {
            case "checklogin.php":
                return Http.text(me == null ? "Not logged in" : me.id);
            case "getUserInfo.php":
                return userInfo(r);
            case "saveTradeOfferUrl.php":
                return saveTradeOfferUrl(r, signedIn(me));
            case "getInventory.php":
                return inventory(r);
            case "getOffers.php":
                if (r.param("user") != null && r.param("offset") == null)
                    return userOffers(r.param("user"), me, now);
                return list(search(all(), r.param("search")), byBump(), r, me, now);
            case "getLatestOffers.php":
                return list(search(all(), r.param("search")), byCreated(), r, me, now);
            case "getRankedOffers.php":
                return list(search(all(), r.param("search")), byRank(), r, me, now);
            case "getFavoriteOffers.php":
                return favoriteOffers(r, signedIn(me), now);
            case "getNewCommentsOffers.php":
                return newCommentsOffers(signedIn(me), now);
            case "getOfferDetails.php":
                return details(r, me, now);
            case "saveOffer.php":
                return saveOffer(r, signedIn(me), now);
            case "editOffer.php":
                return editOffer(r, signedIn(me));
            case "removeOffer.php":
                return removeOffer(r, signedIn(me));
            case "bumpOffer.php":
                return bumpOffer(r, signedIn(me), now);
            case "addFavoriteOffer.php":
                return addFavorite(r, signedIn(me));
            case "removeFavoriteOffer.php":
                return removeFavorite(r, signedIn(me));
            case "postComment.php":
                return postComment(r, signedIn(me), now);
            case "getComment.php":
                return Http.text(store.commentJson(comment(r.param("id"))).toString());
            default:
                return Http.status(404, "Not found");
        }
    }

    private static User signedIn(User me) throws Refusal {
        if (me == null)
            throw new Refusal("Not logged in");
        return me;
    }

    private Offer offer(String id) throws Refusal {
        Offer offer = id == null ? null : store.offers.get(id);
        if (offer == null)
            throw new Refusal("Offer not found");
        return offer;
    }

    private Comment comment(String id) throws Refusal {
        Comment c = id == null ? null : store.comments.get(id);
        if (c == null)
            throw new Refusal("Comment not found");
        return c;
    }

    private static Offer owned(Offer offer, User me) throws Refusal {
        if (offer.owner != me)
            throw new Refusal("Not your offer");
        return offer;
    }

    // ----- users

    private Answer userInfo(Request r) throws JSONException, Refusal {
        User u = store.findUser(r.param("id"));
        if (u == null)
            throw new Refusal("Unknown user");
        JSONObject o = new JSONObject();
        o.put("id", u.id);
        o.put("name", u.name);
        o.put("url", u.profileUrl());
        o.put("iconUrl", u.avatarUrl());
        if (u.tradeUrl != null)
            o.put("tradeUrl", u.tradeUrl);
        return Http.text(o.toString());
    }

    private Answer saveTradeOfferUrl(Request r, User me) throws Refusal {
        String url = r.param("url", "").trim();
        if (!url.matches("https?://steamcommunity\\.com/tradeoffer/new/\\?partner=\\d+&token=[\\w-]+"))
            throw new Refusal("Invalid trade offer URL");
        me.tradeUrl = url;
        return Http.text("0");
    }

    private Answer saveToken(Request r) throws Refusal {
        User me = signedIn(store.sessionUser(r.sessionId));
        String token = r.param("token", "").trim();
        if (token.isEmpty())
            throw new Refusal("No token");
        me.pushToken = token;
        return Http.text("0");
    }

    // ----- sign-in (a plain stand-in of the sign-in service)

    private Answer login(Request r) {
        String userId = r.param("user");
        if (userId == null) {
            StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><title>Sign in</title></head><body>"
                    + "<h1>Sign in through Steam</h1><p><img src=\"" + SIGN_IN_IMAGE + "\" alt=\"Sign in through Steam\"></p><ul>");
            for (User u : store.users.values())
                page.append("<li><a href=\"login.php?user=").append(u.id).append("\">").append(Http.escape(u.name)).append("</a></li>");
            return Http.html(page.append("</ul></body></html>").toString());
        }
        User u = store.findUser(userId);
        if (u == null)
            return Http.html("<!DOCTYPE html><html><body><p>Unknown user.</p><a href=\"login.php\">Back</a></body></html>");
        return Http.redirect(SIGN_IN_RETURN + store.newSession(u));
    }

    // ----- inventory

    private Answer inventory(Request r) throws JSONException {
        JSONObject o = new JSONObject();
        User u = store.findUser(r.param("steamid"));
        String appId = r.param("appid", "578080");
        if (u == null) {
            o.put("Error", "Unknown user");
        } else if (u.inventoryPrivate) {
            o.put("Error", "This profile is private.");
        } else {
            JSONArray assets = new JSONArray();
            JSONArray descriptions = new JSONArray();
            JSONObject prices = new JSONObject();
            LinkedHashSet<Item> described = new LinkedHashSet<>();
            for (Asset a : store.inventory(u).values()) {
                if (!a.item.appId.equals(appId))
                    continue;
                JSONObject asset = new JSONObject();
                asset.put("appid", Integer.parseInt(appId));
                asset.put("contextid", "2");
                asset.put("assetid", a.id);
                asset.put("classid", a.item.classId);
                asset.put("instanceid", a.item.instanceId);
                asset.put("amount", "1");
                if (a.floatValue != null)
                    asset.put("float", a.floatValue);
                assets.put(asset);
                described.add(a.item);
            }
            for (Item it : described) {
                JSONObject d = new JSONObject();
                d.put("appid", Integer.parseInt(it.appId));
                d.put("classid", it.classId);
                d.put("instanceid", it.instanceId);
                d.put("icon_url", it.icon);
                d.put("name", it.marketHashName);
                d.put("market_hash_name", it.marketHashName);
                d.put("market_name", it.marketHashName);
                if (it.color != null)
                    d.put("name_color", it.color);
                d.put("type", it.type);
                d.put("tradable", 1);
                d.put("marketable", 1);
                d.put("commodity", it.commodity ? 1 : 0);
                if (it.descriptions != null)
                    d.put("descriptions", it.descriptions);
                if (it.tags != null)
                    d.put("tags", it.tags);
                if (it.fraudwarnings != null)
                    d.put("fraudwarnings", it.fraudwarnings);
                descriptions.put(d);
                prices.put(it.marketHashName, it.price == null ? JSONObject.NULL : String.format(Locale.US, "$%.2f", it.price));
            }
            if (assets.length() > 0) {
                o.put("assets", assets);
                o.put("descriptions", descriptions);
                o.put("itemPrice", prices);
            }
            o.put("total_inventory_count", assets.length());
            o.put("success", 1);
        }
        return Http.html("<html><body>" + o + "</body></html>");
    }

    // ----- offer lists

    private List<Offer> all() {
        return new ArrayList<>(store.offers.values());
    }

    /** Matches the description or an item name, each word of the search. */
    private List<Offer> search(List<Offer> offers, String search) {
        if (search == null || search.trim().isEmpty())
            return offers;
        String[] words = search.trim().toLowerCase(Locale.ENGLISH).split("\\s+");
        List<Offer> found = new ArrayList<>();
        for (Offer o : offers) {
            StringBuilder text = new StringBuilder(o.description);
            for (OfferItem oi : o.offer)
                text.append('\n').append(oi.item == null ? oi.specialName : oi.item.marketHashName);
            for (OfferItem oi : o.want)
                text.append('\n').append(oi.item == null ? oi.specialName : oi.item.marketHashName);
            String t = text.toString().toLowerCase(Locale.ENGLISH);
            boolean all = true;
            for (String w : words)
                all &= t.contains(w);
            if (all)
                found.add(o);
        }
        return found;
    }

    private static Comparator<Offer> byBump() {
        return new Comparator<Offer>() {
            @Override
            public int compare(Offer a, Offer b) {
                return Long.compare(b.lastBump, a.lastBump);
            }
        };
    }

    private static Comparator<Offer> byCreated() {
        return new Comparator<Offer>() {
            @Override
            public int compare(Offer a, Offer b) {
                return Long.compare(b.created, a.created);
            }
        };
    }

    /** Most favourites first, then most comments, then the latest bump. */
    private Comparator<Offer> byRank() {
        final Map<Offer, Integer> score = new HashMap<>();
        for (Offer o : store.offers.values())
            score.put(o, store.favoriteCount(o) * 1000 + store.commentsOf(o).size());
        return new Comparator<Offer>() {
            @Override
            public int compare(Offer a, Offer b) {
                int c = Integer.compare(score.get(b), score.get(a));
                return c != 0 ? c : Long.compare(b.lastBump, a.lastBump);
            }
        };
    }

    private Answer list(List<Offer> offers, Comparator<Offer> order, Request r, User me, long now) throws JSONException {
        Collections.sort(offers, order);
        return page(offers, r.intParam("offset", 0), me, now);
    }

    private Answer page(List<Offer> offers, int offset, User me, long now) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = Math.max(offset, 0); i < offers.size() && i < offset + PAGE; i++)
            array.put(store.offerJson(offers.get(i), me, now));
        return offersAnswer(array);
    }

    private static Answer offersAnswer(JSONArray array) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("offers", array);
        return Http.text(o.toString());
    }

    private Answer userOffers(String userId, User me, long now) throws JSONException, Refusal {
        User u = store.findUser(userId);
        if (u == null)
            throw new Refusal("Unknown user");
        List<Offer> offers = new ArrayList<>();
        for (Offer o : store.offers.values())
            if (o.owner == u)
                offers.add(o);
        Collections.sort(offers, byBump());
        JSONArray array = new JSONArray();
        for (Offer o : offers)
            array.put(store.offerJson(o, me, now));
        return offersAnswer(array);
    }

    /** The latest added favourite first. */
    private Answer favoriteOffers(Request r, User me, long now) throws JSONException {
        List<Offer> offers = new ArrayList<>();
        for (String id : store.favoritesOf(me)) {
            Offer o = store.offers.get(id);
            if (o != null)
                offers.add(0, o);
        }
        return page(offers, r.intParam("offset", 0), me, now);
    }

    private Answer newCommentsOffers(User me, long now) throws JSONException {
        List<Offer> offers = new ArrayList<>();
        for (Offer o : store.offers.values())
            if (o.owner == me && o.unread > 0)
                offers.add(o);
        Collections.sort(offers, byBump());
        JSONArray array = new JSONArray();
        for (Offer o : offers)
            array.put(store.offerJson(o, me, now));
        return offersAnswer(array);
    }

    // ----- one offer

    private Answer details(Request r, User me, long now) throws JSONException, Refusal {
        Offer offer = offer(r.param("id"));
        JSONObject o = store.offerJson(offer, me, now);
        // the owner has read the comments now
        if (me == offer.owner)
            offer.unread = 0;
        JSONObject user = new JSONObject();
        user.put("id", offer.owner.id);
        user.put("username", offer.owner.name);
        user.put("url", offer.owner.profileUrl());
        user.put("iconUrl", offer.owner.avatarUrl());
        if (offer.owner.tradeUrl != null)
            user.put("tradeUrl", offer.owner.tradeUrl);
        o.put("user", user);
        JSONArray comments = new JSONArray();
        for (Comment c : store.commentsOf(offer))
            comments.put(store.commentJson(c));
        o.put("comments", comments);
        o.put("favorite", me != null && store.favoritesOf(me).contains(offer.id));
        return Http.text(o.toString());
    }

    private Answer saveOffer(Request r, User me, long now) throws JSONException, Refusal {
        List<OfferItem> offered = store.ownedItems(me, json(r, "offer"));
        List<OfferItem> wanted = store.wantedItems(json(r, "want"));
        if (offered.isEmpty() || wanted.isEmpty())
            throw new Refusal("An offer needs offered and wanted items");
        Offer offer = new Offer();
        offer.id = String.valueOf(store.nextOfferId++);
        offer.owner = me;
        offer.description = r.param("description", "");
        offer.offer = offered;
        offer.want = wanted;
        offer.created = now;
        offer.lastBump = now;
        store.offers.put(offer.id, offer);
        return Http.text("0");
    }

    /** {"oldItems": {appId: [ids]}, "newItems": {appId: [ids]}}: kept items and added ones. */
    private Answer editOffer(Request r, User me) throws JSONException, Refusal {
        Offer offer = owned(offer(r.param("id")), me);
        JSONObject offerEdit = json(r, "offer");
        JSONObject wantEdit = json(r, "want");
        List<OfferItem> offered = kept(offer.offer, offerEdit.getJSONObject("oldItems"));
        offered.addAll(store.ownedItems(me, offerEdit.getJSONObject("newItems")));
        List<OfferItem> wanted = kept(offer.want, wantEdit.getJSONObject("oldItems"));
        wanted.addAll(store.wantedItems(wantEdit.getJSONObject("newItems")));
        if (offered.isEmpty() || wanted.isEmpty())
            throw new Refusal("An offer needs offered and wanted items");
        offer.offer = offered;
        offer.want = wanted;
        offer.description = r.param("description", offer.description);
        return Http.text("0");
    }

    private static List<OfferItem> kept(List<OfferItem> current, JSONObject oldItems) throws JSONException, Refusal {
        List<OfferItem> kept = new ArrayList<>();
        for (Iterator<String> it = oldItems.keys(); it.hasNext(); ) {
            String appId = it.next();
            JSONArray ids = oldItems.getJSONArray(appId);
            for (int i = 0; i < ids.length(); i++) {
                OfferItem found = null;
                for (OfferItem oi : current)
                    if (oi.appId.equals(appId) && oi.id.equals(ids.getString(i)))
                        found = oi;
                if (found == null)
                    throw new Refusal("Item " + ids.getString(i) + " is not in the offer");
                kept.add(found);
            }
        }
        return kept;
    }

    private Answer removeOffer(Request r, User me) throws Refusal {
        Offer offer = owned(offer(r.param("id")), me);
        store.offers.remove(offer.id);
        for (Iterator<Comment> it = store.comments.values().iterator(); it.hasNext(); )
            if (it.next().offer == offer)
                it.remove();
        for (LinkedHashSet<String> set : store.favorites.values())
            set.remove(offer.id);
        return Http.text("0");
    }

    private Answer bumpOffer(Request r, User me, long now) throws Refusal {
        Offer offer = owned(offer(r.param("id")), me);
        if (!Store.bumpAvailable(offer, me, now))
            throw new Refusal("Bump not available yet");
        offer.lastBump = now;
        return Http.text("0");
    }

    private Answer addFavorite(Request r, User me) throws Refusal {
        Offer offer = offer(r.param("id"));
        if (offer.owner == me)
            throw new Refusal("Own offer");
        if (!store.favoritesOf(me).add(offer.id))
            throw new Refusal("Already a favorite");
        return Http.text("0");
    }

    private Answer removeFavorite(Request r, User me) throws Refusal {
        Offer offer = offer(r.param("id"));
        if (!store.favoritesOf(me).remove(offer.id))
            throw new Refusal("Not a favorite");
        return Http.text("0");
    }

    private Answer postComment(Request r, User me, long now) throws JSONException, Refusal {
        Offer offer = offer(r.param("id"));
        List<OfferItem> items = store.ownedItems(me, json(r, "offer"));
        String text = r.param("text", "").trim();
        if (text.isEmpty() && items.isEmpty())
            throw new Refusal("Empty comment");
        Comment c = new Comment();
        c.id = String.valueOf(store.nextCommentId++);
        c.offer = offer;
        c.user = me;
        c.text = text;
        c.items = items;
        c.updated = now;
        store.comments.put(c.id, c);
        if (offer.owner != me) {
            offer.unread++;
            store.push(offer.owner.pushToken, message("MESSAGE_NEW_COMMENT", c));
        }
        for (Map.Entry<String, LinkedHashSet<String>> e : store.favorites.entrySet()) {
            User fan = store.users.get(e.getKey());
            if (fan != null && fan != me && fan != offer.owner && e.getValue().contains(offer.id))
                store.push(fan.pushToken, message("MESSAGE_NEW_COMMENT_FAVORITE", c));
        }
        return Http.text("0");
    }

    private static Map<String, String> message(String id, Comment c) {
        Map<String, String> data = new java.util.LinkedHashMap<>();
        data.put("id", id);
        data.put("commentId", c.id);
        data.put("tradeOfferId", c.offer.id);
        return data;
    }

    private static JSONObject json(Request r, String name) throws Refusal {
        String text = r.param(name);
        try {
            return new JSONObject(text == null || text.trim().isEmpty() ? "{}" : text);
        } catch (JSONException e) {
            throw new Refusal("Bad " + name);
        }
    }

    // ----- referral campaign

    private Answer referrals(Request r) throws JSONException {
        User me = store.sessionUser(r.sessionId);
        JSONObject o = new JSONObject();
        o.put("title", store.campaignTitle);
        o.put("description", store.campaignDescription);
        o.put("time", Store.utc(store.campaignEnd));
        o.put("finished", store.campaignFinished);
        o.put("code", me == null || me.referralCode == null ? JSONObject.NULL : me.referralCode);
        List<User> ranked = new ArrayList<>();
        for (User u : store.users.values())
            if (u.referralCode != null)
                ranked.add(u);
        Collections.sort(ranked, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return Integer.compare(b.referrals, a.referrals);
            }
        });
        JSONArray users = new JSONArray();
        for (User u : ranked) {
            JSONObject user = new JSONObject();
            user.put("iconUrl", u.avatarUrl());
            user.put("url", u.profileUrl());
            user.put("name", u.name);
            user.put("count", String.valueOf(u.referrals));
            users.put(user);
        }
        o.put("users", users);
        return Http.text(o.toString());
    }

    /** "0" saved, "-1" when another user (or this one) has the code already. */
    private Answer saveReferralCode(Request r) throws Refusal {
        User me = signedIn(store.sessionUser(r.sessionId));
        if (System.currentTimeMillis() > store.campaignEnd)
            throw new Refusal("The campaign has finished");
        String code = r.param("code", "").trim();
        if (!code.matches("[A-Za-z0-9_-]{3,20}"))
            throw new Refusal("Invalid code");
        for (User u : store.users.values())
            if (code.equalsIgnoreCase(u.referralCode))
                return Http.text("-1");
        me.referralCode = code;
        return Http.text("0");
    }
}
