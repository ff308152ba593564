/*
 * One recent listing row on an item page, holding the seller's avatar URL and the price including
 * fee. It is shown as a card in a list. parseOffers finds the rows in document order and
 * fromElement scrapes each one. onBindViewHolder loads the avatar with Picasso and formats the
 * price through CurrencyFormat.
 */
package eu.solvator.pubgtrading.app.utils.wrapper;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.utils.CurrencyFormat;
import eu.solvator.utils.ui.container.items.custom.CardViewWrapper;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.items.custom.CustomItemWrapper;

import java.io.Serializable;
import java.util.ArrayList;

import org.jsoup.nodes.Element;

public class MarketItemOffer extends CustomItem implements Serializable {

    private String price, bitmapUrl;

    /**
     * A selector that matches nothing yields an empty string, so a malformed row gives an offer
     * with empty fields rather than an exception.
     */
    public static MarketItemOffer fromElement(Element elem) {
        MarketItemOffer offer = new MarketItemOffer();
        offer.setBitmapUrl(elem.select("span.market_listing_owner_avatar img").attr("src"));
        // html() keeps the inner markup and entities rather than plain text. That raw string is
        // what CurrencyFormat.formatPrice later receives.
        offer.setPrice(elem.select("span.market_listing_price.market_listing_price_with_fee").html());
        return offer;
    }

    /**
     * Returns an empty list when the element contains no recent-listing rows.
     */
    public static ArrayList<MarketItemOffer> parseOffers(Element data) {
        ArrayList<MarketItemOffer> offers = new ArrayList<>();
        for (Element elem : data.select("div.market_listing_row.market_recent_listing_row"))
            offers.add(fromElement(elem));
        return offers;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBitmapUrl() {
        return bitmapUrl;
    }

    public void setBitmapUrl(String bitmapUrl) {
        this.bitmapUrl = bitmapUrl;
    }

    @Override
    public String toString() {
        return "MarketItemOffer{" +
                "price='" + price + '\'' +
                ", bitmapUrl='" + bitmapUrl + '\'' +
                '}';
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int position) {
        // Both views are looked up by id on every bind, so the layout item_marketlisting_offer
        // must contain imageView and textView.
        Picasso.with(holder.context).load(getBitmapUrl()).into((ImageView) holder.itemView.findViewById(R.id.imageView));
        ((TextView) holder.itemView.findViewById(R.id.textView)).setText(CurrencyFormat.formatPrice(getPrice()));
    }

    @Override
    public int getLayoutResId(Context context) {
        return R.layout.item_marketlisting_offer;
    }

    @Override
    protected CustomItemWrapper[] getWrappers(Context context) {
        // Every offer is drawn inside a card wrapper.
        return CardViewWrapper.WRAPPER;
    }
}
