/*
 * An inventory entry that is both parsed data and a list card. parseItems turns a JSON response
 * embedded in an HTML body into items. It joins each asset to its description by class and
 * instance id and skips assets it cannot name or picture. It merges commodity duplicates into one
 * counted entry, builds HTML snippets for warnings, descriptions and tags, and attaches a price
 * when one is listed. ANYTHING and KEYS are fixed placeholders whose icons come from
 * TradeOfferSession, so TradeOfferSession.initialize must have run before they are used.
 */
package eu.solvator.pubgtrading.app.utils.wrapper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import eu.solvator.java.utils.StringUtils;
import eu.solvator.java.utils.TextUtils;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.inventory.InventoryException;
import eu.solvator.pubgtrading.app.utils.CurrencyFormat;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferSession;
import eu.solvator.utils.ui.container.items.custom.CardViewWrapper;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.items.custom.CustomItemWrapper;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryItem extends CustomItem implements Serializable {

    /**
     * Placeholder with appId -1. Its getters are overridden while its own fields stay unset, and
     * onBindViewHolder checks that appId to skip the icon size suffix.
     */
    public static final InventoryItem ANYTHING = new InventoryItem() {
        @Override
        public String getIconUrl() {
            return TradeOfferSession.defaultIconUri.toString();
        }

        @Override
        public String getId() {
            return "1000";
        }

        @Override
        public String getAppId() {
            return "-1";
        }

        @Override
        public String getMarketHashName() {
            return "Anything";
        }
    };
    /**
     * A second placeholder, like ANYTHING but with its own id, name and key icon.
     */
    public static final InventoryItem KEYS = new InventoryItem() {
        @Override
        public String getIconUrl() {
            return TradeOfferSession.defaultKeyIconUri.toString();
        }

        @Override
        public String getId() {
            return "2000";
        }

        @Override
        public String getAppId() {
            return "-1";
        }

        @Override
        public String getMarketHashName() {
            return "Keys";
        }
    };

    public static ArrayList<InventoryItem> parseItems(String output) throws InventoryException, JSONException {
        // The JSON is taken from between the body tags and trimmed before parsing, and text that
        // is not a JSON object throws JSONException.
        JSONObject json = new JSONObject(TextUtils.substringBetween(output, "<body>", "</body>").trim());
        if (json.has("Error")) {
            String message = json.getString("Error");
            // An empty error string still throws, but with a generic message.
            if (message.isEmpty())
                message = "Unknown error";
            throw new InventoryException(message);
        } else if (!json.has("assets")) {
            // A missing assets key means an empty inventory rather than an error. When assets are
            // present, descriptions must be too, or getJSONArray throws.
            return new ArrayList<>();
        }

        JSONArray assets = json.getJSONArray("assets");
        JSONArray descriptions = json.getJSONArray("descriptions");

        ArrayList<InventoryItem> items = new ArrayList<>();
        HashMap<String, Integer> indexes = new HashMap<>();
        for (int i = 0; i < assets.length(); i++) {
            JSONObject asset = assets.getJSONObject(i);

            InventoryItem item = new InventoryItem();

            item.setId(asset.getString("assetid"));
            item.setClassId(asset.getString("classid"));
            item.setInstanceId(asset.getString("instanceid"));
            if (asset.has("float")) item.setItemFloat(asset.getString("float"));

            JSONObject desc = null;
            // This is a linear search per asset. desc is reset on each miss, so it is null after
            // the loop unless a matching class and instance id pair was found.
            for (int j = 0; j < descriptions.length(); j++) {
                desc = descriptions.getJSONObject(j);
                if (StringUtils.areEqual(item.getClassId(), desc.getString("classid"))
                        && StringUtils.areEqual(item.getInstanceId(), desc.getString("instanceid")))
                    break;
                desc = null;
            }

            // Assets lacking a matching description, an icon, an app id or a non-blank name are
            // dropped, so the result can be shorter than assets.
            if (desc == null || !desc.has("icon_url") || !desc.has("appid") || !desc.has("market_hash_name")
                    || desc.getString("market_hash_name").trim().isEmpty())
                continue;

            // The icon path from the description is appended to a fixed image host.
            item.setIconUrl("http://steamcommunity-a.akamaihd.net/economy/image/" + desc.getString("icon_url"));
            item.setUrl(listingUrl(desc.getString("appid"), desc.getString("market_hash_name")));

            item.setAppId(desc.getString("appid"));
            item.setMarketHashName(desc.getString("market_hash_name"));

            if (desc.has("name_color"))
                item.setColor("#" + desc.getString("name_color"));
            if (desc.has("marketable"))
                item.setMarketable(desc.getString("marketable").equals("1"));
            if (desc.has("commodity"))
                item.setCommodity(desc.getString("commodity").equals("1"));

            // commodity items with the same name are merged into one entry with a count
            if (item.isCommodity()) {
                // The map holds the list position of the first item with each name. Three
                // commodity assets named Crate become one entry with itemCount 3, which keeps the
                // first asset's id, price and HTML. Each later duplicate skips everything below.
                if (indexes.containsKey(item.getMarketHashName())) {
                    InventoryItem existing = items.get(indexes.get(item.getMarketHashName()));
                    existing.setItemCount(existing.getItemCount() + 1);
                    continue;
                } else {
                    // The stored index is items.size() before the add. No continue lies between
                    // this put and items.add below, so the index stays the position where the item
                    // lands.
                    indexes.put(item.getMarketHashName(), items.size());
                }
            }

            try {
                // If the key is absent, getJSONArray throws, and the catch turns that into no
                // warnings.
                JSONArray fraudwarnings = desc.getJSONArray("fraudwarnings");
                String warnings = "<span style='color: red;'>";
                for (int j = 0; j < fraudwarnings.length(); j++)
                    warnings += fraudwarnings.get(j).toString() + "<br>";
                // Drops the last "<br>" (4 chars), so ["A", "B"] gives <span style='color:
                // red;'>A<br>B</span>; an empty array leaves warnings null.
                if (fraudwarnings.length() > 0)
                    item.setWarnings(warnings.substring(0, warnings.length() - 4) + "</span>");
            } catch (Exception ignored) {
            }

            try {
                // A malformed line, such as one without value, throws into the empty catch and
                // leaves desc null for the whole item. Lines A and B (B with color ff0000) give
                // <span style='color: #ffffff;'>A<br><span style='color:
                // #ff0000;'>B</span></span>.
                JSONArray descriptionLines = desc.getJSONArray("descriptions");
                String descHtml = "<span style='color: #ffffff;'>";
                for (int j = 0; j < descriptionLines.length(); j++) {
                    JSONObject line = descriptionLines.getJSONObject(j);
                    String value = line.getString("value");
                    if (line.has("color"))
                        value = "<span style='color: #" + line.getString("color") + ";'>" + value + "</span>";
                    descHtml += value + "<br>";
                }
                if (descriptionLines.length() > 0)
                    item.setDesc(descHtml.substring(0, descHtml.length() - 4) + "</span>");
            } catch (Exception ignored) {
            }

            JSONArray tags = new JSONArray();
            if (desc.has("tags"))
                tags = desc.getJSONArray("tags");
            String tagsHtml = "<span style='color: white;'>Tags: ";
            // A tag without localized_tag_name throws a JSONException that is not caught here, so
            // it ends the whole parse.
            for (int t = 0; t < tags.length(); t++)
                tagsHtml += tags.getJSONObject(t).getString("localized_tag_name") + ", ";
            // This cuts the trailing comma and space, so tags Rare and Jacket give Tags: Rare,
            // Jacket. With no tags it cuts the space after the colon instead, but that string is
            // then not stored.
            tagsHtml = tagsHtml.substring(0, tagsHtml.length() - 2);
            if (tags.length() != 0)
                item.setTags(tagsHtml + "</span>");

            if (json.has("itemPrice")) {
                // itemPrice holds a JSON object encoded as a string, so it is parsed a second time
                // and read by market hash name. A null value leaves the price unset.
                JSONObject prices = new JSONObject(json.getString("itemPrice"));
                if (prices.has(item.getMarketHashName())
                        && !prices.isNull(item.getMarketHashName()))
                    item.setPrice(prices.getString(item.getMarketHashName()));
            }

            items.add(item);
        }

        return items;
    }

    private String iconUrl;
    private String url;
    private String appId;
    private String id;
    private String classId;
    private String instanceId;
    private String marketHashName;
    private String desc;
    private String warnings;
    private String color;
    private String tags;
    private String price;
    private String itemFloat;
    private boolean marketable;
    private boolean commodity;
    private boolean iconUrlWorking = true;
    /**
     * Starts at 1 for a single item, and parseItems raises it for merged commodity duplicates.
     */
    private int itemCount = 1;
    private boolean tradeOfferEdited;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String value) {
        iconUrl = value;
    }

    public String getUrl() {
        if (url == null || !url.startsWith("http://steamcommunity.com/"))
            url = listingUrl(getAppId(), getMarketHashName());
        return url;
    }

    /**
     * The market listing URL with the market hash name percent-encoded (spaces as %20) as in the
     * community's own links, so an item from the inventory and from a market search has one URL.
     */
    private static String listingUrl(String appId, String marketHashName) {
        try {
            // URLEncoder writes a literal plus as %2B, so only the pluses it produced from spaces
            // are replaced. For example, "A+B C" becomes A%2BB%20C.
            return "http://steamcommunity.com/market/listings/" + appId + "/" + URLEncoder.encode(marketHashName, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every JVM must support UTF-8, so this branch cannot occur in practice.
            throw new IllegalStateException(e);
        }
    }

    public void setUrl(String value) {
        url = value;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String value) {
        appId = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        id = value;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String value) {
        classId = value;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String value) {
        instanceId = value;
    }

    public String getMarketHashName() {
        return marketHashName;
    }

    public void setMarketHashName(String value) {
        marketHashName = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String value) {
        desc = value;
    }

    public String getWarnings() {
        return warnings;
    }

    public void setWarnings(String value) {
        warnings = value;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String value) {
        color = value;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String value) {
        tags = value;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String value) {
        price = value;
    }

    public String getItemFloat() {
        return itemFloat;
    }

    public void setItemFloat(String value) {
        itemFloat = value;
    }

    public boolean isMarketable() {
        return marketable;
    }

    public void setMarketable(boolean value) {
        marketable = value;
    }

    public boolean isCommodity() {
        return commodity;
    }

    public void setCommodity(boolean value) {
        commodity = value;
    }

    public boolean isIconUrlWorking() {
        return iconUrlWorking;
    }

    public void setIconUrlWorking(boolean value) {
        iconUrlWorking = value;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int value) {
        itemCount = value;
    }

    public boolean isTradeOfferEdited() {
        return tradeOfferEdited;
    }

    public void setTradeOfferEdited(boolean value) {
        tradeOfferEdited = value;
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onBindViewHolder(final ViewHolder holder, int position) {
        ImageView imageView = holder.itemView.findViewById(R.id.image_item_inventory);
        TextView nameTextView = holder.itemView.findViewById(R.id.text_item_inventory_name);
        TextView countTextView = holder.itemView.findViewById(R.id.text_item_inventory_count);
        TextView priceTextView = holder.itemView.findViewById(R.id.text_item_inventory_price);

        nameTextView.setText(getMarketHashName());
        priceTextView.setText(CurrencyFormat.formatPrice(getPrice()));
        // Any count other than 1 is shown with a multiplication sign, such as ×3, and a single
        // item shows no count.
        if (getItemCount() == 1) {
            countTextView.setText(null);
        } else {
            countTextView.setText("\u00d7" + getItemCount());
        }

        // A failure while building or starting the load is swallowed, which leaves whatever image
        // the view already had.
        try {
            String imageURI = getIconUrl();
            // The placeholders have appId -1 and a local resource URI, so only icons from the
            // image host get the size suffix, and the resource URI stays unchanged.
            if (!"-1".equals(getAppId()))
                imageURI += "/330fx192f";
            Picasso.with(holder.context)
                    .load(imageURI)
                    .into(imageView);
        } catch (Exception e) {
        }
    }

    @Override
    public int getLayoutResId(Context context) {
        return R.layout.item_inventory;
    }

    @Override
    protected CustomItemWrapper[] getWrappers(Context context) {
        return CardViewWrapper.WRAPPER;
    }

    @Override
    public boolean equals(Object o) {
        // The items are equal if super.equals holds, or if the other object is an InventoryItem
        // whose URL, name, app id and id all match. Since && binds tighter than ||, the field
        // checks apply only to the second case. getUrl may compute and cache the URL on both items
        // during the comparison.
        return super.equals(o) || o instanceof InventoryItem
                && StringUtils.areEqual(((InventoryItem) o).getUrl(), getUrl())
                && StringUtils.areEqual(((InventoryItem) o).getMarketHashName(), getMarketHashName())
                && StringUtils.areEqual(((InventoryItem) o).getAppId(), getAppId())
                && StringUtils.areEqual(((InventoryItem) o).getId(), getId());
    }

    @Override
    public String toString() {
        // This leaves out iconUrlWorking and tradeOfferEdited.
        return "InventoryItem{" +
                "iconUrl='" + iconUrl + '\'' +
                ", url='" + url + '\'' +
                ", appId='" + appId + '\'' +
                ", id='" + id + '\'' +
                ", classId='" + classId + '\'' +
                ", instanceId='" + instanceId + '\'' +
                ", marketHashName='" + marketHashName + '\'' +
                ", desc='" + desc + '\'' +
                ", warnings='" + warnings + '\'' +
                ", color='" + color + '\'' +
                ", tags='" + tags + '\'' +
                ", price='" + price + '\'' +
                ", itemFloat='" + itemFloat + '\'' +
                ", marketable=" + marketable +
                ", commodity=" + commodity +
                ", itemCount=" + itemCount +
                '}';
    }
}
