/*
 * A market item stored in the database and built from an item's render response. parse reads the
 * first app, context and asset in the nested assets JSON, builds an HTML description, and takes
 * the image and recent offers from results_html. It also fetches the item page for price history.
 * The price comes only from loadPrice, and notifications only from setMarketNotifications; parse
 * touches neither. offers and commodity carry no DatabaseField annotation, so ORMLite does not
 * persist them.
 */
package eu.solvator.pubgtrading.app.utils.wrapper;

import android.content.Context;
import android.graphics.Bitmap;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.squareup.picasso.Picasso;

import eu.solvator.utils.data.database.singleton.DaoGetterFactory;
import eu.solvator.utils.data.database.singleton.holder.PictureDatabaseObjectSingletonImpl;
import eu.solvator.utils.data.getter.DatabaseDaoGetter;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepClassMembers;
import proguard.annotation.KeepName;

@Keep
@KeepClassMemberNames
@KeepClassMembers
@KeepName
public class MarketItem extends PictureDatabaseObjectSingletonImpl {

    /**
     * Shared DAO accessor for reading and writing MarketItem rows.
     */
    public static final DatabaseDaoGetter<MarketItem, Long> getter = DaoGetterFactory.create(MarketItem.class);

    @DatabaseField
    private String bitmapUrl;
    @DatabaseField
    private String appId;
    @DatabaseField
    private String url;
    @DatabaseField
    private String name;
    @DatabaseField
    private String desc;
    @DatabaseField
    private String color;
    @DatabaseField
    private String price;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private MarketGraph marketGraph;
    /**
     * Stays false until parse reaches its last step. An item built with the name and url
     * constructor is therefore unloaded.
     */
    @DatabaseField
    private boolean loaded = false;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private MarketNotifications marketNotifications;

    private ArrayList<MarketItemOffer> offers;
    private boolean commodity;

    /**
     * ORMLite needs a no-argument constructor to build objects from rows it reads.
     */
    @SuppressWarnings("unused")
    private MarketItem() {
    }

    public MarketItem(String name, String url) {
        this.setName(name);
        this.setUrl(url);
    }

    public static MarketItem parse(JSONObject jO, String url) throws IOException, JSONException {
        return parse(new MarketItem(), jO, url);
    }

    /**
     * Blocks on the network, because it makes a second request for the graph. If it throws partway
     * through, the passed item is left with some fields overwritten and loaded unchanged.
     */
    public static MarketItem parse(MarketItem item, JSONObject jO, String url) throws IOException, JSONException {
        final JSONObject assetsObj = new JSONObject(jO.getString("assets"));
        // At each level of assets, app then context then asset, only the first key is taken, so a
        // response with several assets yields just one.
        final JSONObject gameObj = assetsObj.getJSONObject(assetsObj.keys().next());
        final JSONObject contextObj = gameObj.getJSONObject(gameObj.keys().next());

        final JSONObject assetObj = contextObj.getJSONObject(contextObj.keys().next());
        final String marketHashName = assetObj.getString("market_hash_name");

        String color = null;
        // color stays null when the asset has no name_color.
        if (assetObj.has("name_color")) color = assetObj.getString("name_color");

        String desc;
        // Worked example: descriptions "A", then "B" with color ff0000. The loop builds the white
        // span, then "A<br>", then a red span around "B" followed by "<br>". Trimming the last
        // "<br>" and closing the span gives <span style='color: #ffffff;'>A<br><span style='color:
        // #ff0000;'>B</span></span>.
        if (assetObj.has("descriptions") && assetObj.getJSONArray("descriptions").length() > 0) {
            final JSONArray descA = assetObj.getJSONArray("descriptions");
            desc = "<span style='color: #ffffff;'>";
            for (int i = 0; i < descA.length(); i++) {
                final JSONObject descO = descA.getJSONObject(i);
                String value = descO.getString("value");
                if (descO.has("color"))
                    value = "<span style='color: #" + descO.getString("color") + ";'>" + value + "</span>";
                desc += value + "<br>";
            }
            // Drops the trailing line break after the last description.
            desc = desc.substring(0, desc.length() - "<br>".length()) + "</span>";
        } else desc = "<span style='color: #ffffff;'>No description</span>";

        final Element elem = Jsoup.parse(jO.getString("results_html"));
        // jsoup returns the src of the first matching image, or an empty string when nothing
        // matches.
        final String bitmapUrl = elem.select("div.market_listing_item_img_container img").attr("src");

        // Strips a trailing "/62fx62f" from the image URL, so ".../abc/62fx62f" becomes ".../abc".
        // Any other URL is kept as it is.
        item.setBitmapUrl(bitmapUrl.endsWith("/62fx62f") ? bitmapUrl.substring(0, bitmapUrl.length() - "/62fx62f".length()) : bitmapUrl);
        // appId is the first name of the top-level assets object.
        item.setAppId(assetsObj.names().get(0).toString());
        item.setUrl(url);
        item.setName(marketHashName);
        item.setDesc(desc);
        item.setColor(color);

        // MarketGraph.parse returns null on any parse failure, so marketGraph can be null even
        // after a successful parse.
        item.setMarketGraph(MarketGraph.parse(SteamHttp.connect(url).get()));
        item.setOffers(MarketItemOffer.parseOffers(elem));
        // getInt throws JSONException when commodity is absent, which aborts the parse before
        // loaded is set.
        item.setCommodity(assetObj.getInt("commodity") == 1);
        // Set last, so loaded becomes true only when every earlier step succeeded.
        item.setLoaded(true);
        return item;
    }

    public boolean isLoaded() {
        return loaded;
    }

    private MarketItem setLoaded(boolean loaded) {
        this.loaded = loaded;
        return this;
    }

    public String getBitmapUrl() {
        return bitmapUrl;
    }

    private MarketItem setBitmapUrl(String bitmapUrl) {
        this.bitmapUrl = bitmapUrl;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    private MarketItem setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getUrl() {
        return url;
    }

    private MarketItem setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getName() {
        return name;
    }

    private MarketItem setName(String name) {
        this.name = name;
        return this;
    }

    public String getDesc() {
        return desc;
    }

    private MarketItem setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public String getColor() {
        return color;
    }

    private MarketItem setColor(String color) {
        this.color = color;
        return this;
    }

    public String getPrice() {
        return price;
    }

    private MarketItem setPrice(String price) {
        this.price = price;
        return this;
    }

    public MarketGraph getMarketGraph() {
        return marketGraph;
    }

    private MarketItem setMarketGraph(MarketGraph marketGraph) {
        this.marketGraph = marketGraph;
        return this;
    }

    public MarketNotifications getMarketNotifications() {
        return marketNotifications;
    }

    public MarketItem setMarketNotifications(MarketNotifications marketNotifications) {
        this.marketNotifications = marketNotifications;
        return this;
    }

    public ArrayList<MarketItemOffer> getOffers() {
        return offers;
    }

    public MarketItem setOffers(ArrayList<MarketItemOffer> offers) {
        this.offers = offers;
        return this;
    }

    public boolean isCommodity() {
        return commodity;
    }

    public MarketItem setCommodity(boolean commodity) {
        this.commodity = commodity;
        return this;
    }

    @Override
    public String toString() {
        return "MarketItem{" +
                "bitmapUrl='" + bitmapUrl + '\'' +
                ", appId='" + appId + '\'' +
                ", url='" + url + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", color='" + color + '\'' +
                ", price='" + price + '\'' +
                ", marketGraph=" + marketGraph +
                '}';
    }

    /**
     * Uses Picasso's blocking get, which fails when called on the main thread.
     */
    public Bitmap loadPicture(Context context) throws IOException {
        return Picasso.with(context).load(getBitmapUrl()).get();
    }

    /**
     * False until loadPrice has run, because parse never sets the price.
     */
    public boolean hasPrice() {
        return price != null;
    }

    /**
     * Makes a network request using appId and name, so the item should be parsed first. Otherwise
     * appId is null. Stores the lowest_price string as the price.
     */
    public MarketItem loadPrice() throws IOException, JSONException {
        return setPrice(Market.fetchLowestPrice(getAppId(), getName()));
    }
}
