/*
 * A user profile parsed from the server's JSON and shown as a card with a name and an avatar.
 * fromJson fills it from a response, as fetchUserInfo does. TradeOfferSession.connect copies the
 * name and icon URL from that result into AppData. The card binds the same two fields and loads
 * the icon with Picasso.
 */
package eu.solvator.pubgtrading.app.utils.offers;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.utils.ui.container.items.custom.CardViewWrapper;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.items.custom.CustomItemWrapper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeOfferUser extends CustomItem implements Serializable {

    /**
     * id, name, url and iconUrl are required, and a missing one throws JSONException. tradeUrl is
     * optional and stays null when absent.
     */
    public static TradeOfferUser fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        TradeOfferUser user = new TradeOfferUser();
        user.setId(object.getString("id"));
        user.setName(object.getString("name"));
        user.setUrl(object.getString("url"));
        user.setIconUrl(object.getString("iconUrl"));
        if (object.has("tradeUrl"))
            user.setTradeUrl(object.getString("tradeUrl"));
        return user;
    }

    private String id;
    private String name;
    private String url;
    private String iconUrl;
    private String tradeUrl;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        url = value;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String value) {
        iconUrl = value;
    }

    public String getTradeUrl() {
        return tradeUrl;
    }

    public void setTradeUrl(String value) {
        tradeUrl = value;
    }

    @Override
    protected void onBindViewHolder(final ViewHolder holder, int position) {
        TextView textViewName = holder.itemView.findViewById(R.id.textViewName);
        ImageView imageViewIcon = holder.itemView.findViewById(R.id.imageViewIcon);

        textViewName.setText(getName());
        // Picasso loads the avatar asynchronously from the URL exactly as parsed, with no
        // placeholder set.
        Picasso.with(holder.context).load(getIconUrl()).into(imageViewIcon);
    }

    @Override
    public int getLayoutResId(Context context) {
        return R.layout.item_tradeoffer_user;
    }

    @Override
    protected CustomItemWrapper[] getWrappers(Context context) {
        return CardViewWrapper.WRAPPER;
    }

    @Override
    public String toString() {
        // This lists all five fields, including tradeUrl even when it is null.
        return "TradeOfferUser{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", tradeUrl='" + tradeUrl + '\'' +
                '}';
    }
}
