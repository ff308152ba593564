/*
 * A row from market search results, scraped into plain strings and shown as a list card.
 * parseListings selects each row link in document order, and parseListing reads its fields into a
 * new object through MarketListingBuilder. Market.search parses each price with
 * TextUtils.parsePrice to drop unavailable rows. Binding colours the name from the scraped style
 * and falls back to white.
 */
package eu.solvator.pubgtrading.app.utils.wrapper;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.utils.CurrencyFormat;
import eu.solvator.utils.ui.container.items.custom.CardViewWrapper;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.items.custom.CustomItemWrapper;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class MarketListing extends CustomItem {

    /**
     * Each field keeps the scraped text unchanged. game is set but appears only in toString.
     */
    private String bitmapUrl, name, game, url, price, count, color;

    /**
     * A selector that matches nothing gives an empty string, not null. The color is derived from
     * the name's style attribute: "color: #aabbcc;" loses "color: " and then ";", leaving
     * "#aabbcc".
     */
    public static MarketListing parseListing(Element elem) {
        return new MarketListingBuilder()
                .withBitmapUrl(elem.select("img").attr("src"))
                .withName(elem.select("span.market_listing_item_name").text())
                .withGame(elem.select("span.market_listing_game_name").text())
                .withUrl(elem.attr("href"))
                .withPrice(elem.select("span.market_table_value span.normal_price").text())
                .withCount(elem.select("span.market_listing_num_listings_qty").text())
                .withColor(elem.select("span.market_listing_item_name").attr("style").replace("color: ", "").replace(";", ""))
                .build();
    }

    /**
     * Returns an empty list when the document has no row links.
     */
    public static ArrayList<MarketListing> parseListings(Document data) {
        final ArrayList<MarketListing> listings = new ArrayList<>();
        for (Element elem : data.select("a.market_listing_row_link"))
            listings.add(parseListing(elem));
        return listings;
    }

    public String getBitmapUrl() {
        return bitmapUrl;
    }

    public void setBitmapUrl(String bitmapUrl) {
        this.bitmapUrl = bitmapUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return "MarketListing{" +
                "bitmapUrl='" + bitmapUrl + '\'' +
                ", name='" + name + '\'' +
                ", game='" + game + '\'' +
                ", url='" + url + '\'' +
                ", price='" + price + '\'' +
                ", count='" + count + '\'' +
                ", color='" + color + '\'' +
                '}';
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int position) {
        TextView name = holder.itemView.findViewById(R.id.name);
        TextView quantity = holder.itemView.findViewById(R.id.quantity);
        TextView price = holder.itemView.findViewById(R.id.price);
        ImageView image = holder.itemView.findViewById(R.id.image);

        name.setText(getName());
        // White is set first, so the name stays white when parsing the scraped color fails below.
        name.setTextColor(Color.WHITE);
        quantity.setText(getCount());
        price.setText(CurrencyFormat.formatPrice(getPrice()));

        try {
            // Color.parseColor throws for an empty or unrecognised string, for example when the
            // name had no style. That failure is ignored so binding continues.
            name.setTextColor(Color.parseColor(getColor()));
        } catch (Exception ignored) {
        }

        try {
            // A failure to start the image load is ignored, leaving the image view as it was.
            Picasso.with(holder.context).load(getBitmapUrl()).into(image);
        } catch (Exception ignored) {
        }
    }

    @Override
    public int getLayoutResId(Context context) {
        return R.layout.item_marketlisting;
    }

    @Override
    protected CustomItemWrapper[] getWrappers(Context context) {
        return CardViewWrapper.WRAPPER;
    }

    /**
     * Fills one MarketListing through its setters and returns that same instance from build. Using
     * the builder after build therefore changes a listing already handed out.
     */
    public static class MarketListingBuilder {

        private MarketListing listing = new MarketListing();

        public MarketListingBuilder withBitmapUrl(String bitmapUrl) {
            this.listing.setBitmapUrl(bitmapUrl);
            return this;
        }

        public MarketListingBuilder withName(String name) {
            this.listing.setName(name);
            return this;
        }

        public MarketListingBuilder withGame(String game) {
            this.listing.setGame(game);
            return this;
        }

        public MarketListingBuilder withUrl(String url) {
            this.listing.setUrl(url);
            return this;
        }

        public MarketListingBuilder withPrice(String price) {
            this.listing.setPrice(price);
            return this;
        }

        public MarketListingBuilder withCount(String count) {
            this.listing.setCount(count);
            return this;
        }

        public MarketListingBuilder withColor(String color) {
            this.listing.setColor(color);
            return this;
        }

        public MarketListing build() {
            return listing;
        }
    }
}
