/*
 * Bundles one offer's full data, parsed from a single response object. It holds the poster's
 * profile, the TradeOffer itself, a display item built from the offer's text and item lists,
 * optional comments and a favorite flag. fromJson reads all of these from the same top-level JSON,
 * so the body must satisfy TradeOffer.fromJson as well.
 */
package eu.solvator.pubgtrading.app.utils.offers;

import eu.solvator.pubgtrading.app.tradeoffers.details.TradeOfferDetailsCustomItem;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class TradeOfferDetails implements Serializable {

	private TradeOffer tradeOffer;
	private TradeOfferUser user; // user info
	private TradeOfferDetailsCustomItem customItem;
	private ArrayList<TradeOfferComment> comments;
	private boolean favorite;

	public static TradeOfferDetails fromJson(String id, String body) throws JSONException {
		JSONObject jOffer = new JSONObject(body);

		// The user object needs id, username, url and iconUrl; only tradeUrl is optional.
		JSONObject jUser = jOffer.getJSONObject("user");
		TradeOfferUser user = new TradeOfferUser();
		user.setId(jUser.getString("id"));
		user.setName(jUser.getString("username"));
		user.setUrl(jUser.getString("url"));
		user.setIconUrl(jUser.getString("iconUrl"));
		if (jUser.has("tradeUrl"))
			user.setTradeUrl(jUser.getString("tradeUrl"));

		TradeOfferDetails details = new TradeOfferDetails();
		details.setUser(user);

		// Parses the same top-level object, so id, description, offer and want must sit at the top
		// level alongside user.
		TradeOffer tradeOffer = TradeOffer.fromJson(jOffer);
		details.setTradeOffer(tradeOffer);

		TradeOfferDetailsCustomItem customItem = new TradeOfferDetailsCustomItem();
		customItem.setText(jOffer.getString("description"));
		// The custom item is handed the lists parsed into tradeOffer, so both show the same items.
		customItem.setOfferInventoryItems(tradeOffer.getItemsOffer());
		customItem.setWantInventoryItems(tradeOffer.getItemsWant());
		details.setCustomItem(customItem);

		// Without a comments key, comments stays null rather than empty; without favorite, the
		// flag stays false.
		if (jOffer.has("comments")) {
			details.setComments(TradeOfferComment.fromJsonArray(jOffer.getJSONArray("comments")));
		}

		if (jOffer.has("favorite"))
			details.setFavorite(jOffer.getBoolean("favorite"));
		return details;
	}

	public TradeOffer getTradeOffer() {
		return tradeOffer;
	}

	public void setTradeOffer(TradeOffer tradeOffer) {
		this.tradeOffer = tradeOffer;
	}

	public TradeOfferUser getUser() {
		return user;
	}

	public void setUser(TradeOfferUser user) {
		this.user = user;
	}

	public TradeOfferDetailsCustomItem getCustomItem() {
		return customItem;
	}

	public void setCustomItem(TradeOfferDetailsCustomItem customItem) {
		this.customItem = customItem;
	}

	public ArrayList<TradeOfferComment> getComments() {
		return comments;
	}

	public void setComments(ArrayList<TradeOfferComment> comments) {
		this.comments = comments;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	@Override
	public String toString() {
		return "TradeOfferDetails{" +
				"tradeOffer=" + tradeOffer +
				", user=" + user +
				", customItem=" + customItem +
				", comments=" + comments +
				", favorite=" + favorite +
				'}';
	}
}
