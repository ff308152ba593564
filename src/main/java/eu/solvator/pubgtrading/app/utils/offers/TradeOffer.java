/*
 * Holds one trade offer: its id, description, optional user, bump and new-comment values, and the
 * offered and wanted item lists. These are parsed from server JSON and shown as a card in a list.
 * fromJson and parseOffers build instances from a response. save and edit send the item lists
 * back, grouping item ids by app id, and return the raw response body. onBindViewHolder fills the
 * card's two item pickers and its text views from the same fields.
 */
package eu.solvator.pubgtrading.app.utils.offers;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.tradeoffers.ItemPickerView;
import eu.solvator.pubgtrading.app.utils.wrapper.InventoryItem;
import eu.solvator.utils.HtmlFormatter;
import eu.solvator.utils.ui.container.items.custom.CardViewWrapper;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.items.custom.CustomItemWrapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;

@SuppressWarnings("unused")
public class TradeOffer extends CustomItem implements Serializable {

	/**
	 * Stays true when the JSON has no bump key.
	 */
	private boolean bumpAvailable = true;

	private String id;
	private String description;
	private TradeOfferUser user;
	private ArrayList<InventoryItem> itemsOffer;
	private ArrayList<InventoryItem> itemsWant;

	/**
	 * Zero hides the comment counter and lets the user name show.
	 */
	private int newComments;

	/**
	 * Needs id, description, offer and want; any missing or mistyped key throws JSONException.
	 * Both item sides have the shape {category: {hash: {marketHashName, iconUrl?, itemFloat?,
	 * price?}}}, where the category becomes the item's app id and the hash becomes its id.
	 */
	public static TradeOffer fromJson(JSONObject jsonItem) throws JSONException {
		TradeOffer tradeOffer = new TradeOffer();
		tradeOffer.setId(jsonItem.getString("id"));
		tradeOffer.setDescription(jsonItem.getString("description"));
		if (jsonItem.has("bump"))
			tradeOffer.setBumpAvailable(jsonItem.getBoolean("bump"));
		if (jsonItem.has("newComments"))
			tradeOffer.setNewComments(jsonItem.getInt("newComments"));
		if (jsonItem.has("username")) {
			TradeOfferUser user = new TradeOfferUser();
			user.setName(jsonItem.getString("username"));
			tradeOffer.setUser(user);
		}
		{
			ArrayList<InventoryItem> arrayOffer = new ArrayList<>();
			JSONObject jsonOffer = jsonItem.getJSONObject("offer");
			Iterator<String> categories = jsonOffer.keys();
			while (categories.hasNext()) {
				String category = categories.next();
				JSONObject jsonCategory = jsonOffer.getJSONObject(category);
				Iterator<String> hashes = jsonCategory.keys();
				while (hashes.hasNext()) {
					String hash = hashes.next();
					JSONObject jsonItemDetails = jsonCategory.getJSONObject(hash);
					InventoryItem inventoryItem = new InventoryItem();
					inventoryItem.setId(hash);
					inventoryItem.setAppId(category);
					inventoryItem.setMarketHashName(jsonItemDetails.getString("marketHashName"));
					// Category -1 holds built-in entries whose icon is copied from the
					// InventoryItem constant ANYTHING or KEYS, matched by market hash name. Any
					// other name in that category leaves the icon unset. Items in other categories
					// get their relative iconUrl appended to a fixed image host prefix.
					if ("-1".equals(category)) {
						if (InventoryItem.ANYTHING.getMarketHashName().equals(jsonItemDetails.getString("marketHashName")))
							inventoryItem.setIconUrl(InventoryItem.ANYTHING.getIconUrl());
						else if (InventoryItem.KEYS.getMarketHashName().equals(jsonItemDetails.getString("marketHashName")))
							inventoryItem.setIconUrl(InventoryItem.KEYS.getIconUrl());
					} else if (jsonItemDetails.has("iconUrl"))
						inventoryItem.setIconUrl("http://steamcommunity-a.akamaihd.net/economy/image/" + jsonItemDetails.getString("iconUrl"));
					if (jsonItemDetails.has("itemFloat"))
						inventoryItem.setItemFloat(jsonItemDetails.getString("itemFloat"));
					// A JSON null price is skipped, because getString would turn it into the text
					// "null".
					if (jsonItemDetails.has("price") && !jsonItemDetails.isNull("price"))
						inventoryItem.setPrice(jsonItemDetails.getString("price"));
					arrayOffer.add(inventoryItem);
				}
			}
			tradeOffer.setItemsOffer(arrayOffer);
		}
		{
			// Same parsing as the offered side, applied to the want object.
			ArrayList<InventoryItem> arrayWant = new ArrayList<>();
			JSONObject jsonWant = jsonItem.getJSONObject("want");
			Iterator<String> categories = jsonWant.keys();
			while (categories.hasNext()) {
				String category = categories.next();
				JSONObject jsonCategory = jsonWant.getJSONObject(category);
				Iterator<String> hashes = jsonCategory.keys();
				while (hashes.hasNext()) {
					String hash = hashes.next();
					JSONObject jsonItemDetails = jsonCategory.getJSONObject(hash);
					InventoryItem inventoryItem = new InventoryItem();
					inventoryItem.setId(hash);
					inventoryItem.setAppId(category);
					inventoryItem.setMarketHashName(jsonItemDetails.getString("marketHashName"));
					if ("-1".equals(category)) {
						if (InventoryItem.ANYTHING.getMarketHashName().equals(jsonItemDetails.getString("marketHashName")))
							inventoryItem.setIconUrl(InventoryItem.ANYTHING.getIconUrl());
						else if (InventoryItem.KEYS.getMarketHashName().equals(jsonItemDetails.getString("marketHashName")))
							inventoryItem.setIconUrl(InventoryItem.KEYS.getIconUrl());
					} else if (jsonItemDetails.has("iconUrl"))
						inventoryItem.setIconUrl("http://steamcommunity-a.akamaihd.net/economy/image/" + jsonItemDetails.getString("iconUrl"));
					if (jsonItemDetails.has("itemFloat"))
						inventoryItem.setItemFloat(jsonItemDetails.getString("itemFloat"));
					if (jsonItemDetails.has("price") && !jsonItemDetails.isNull("price"))
						inventoryItem.setPrice(jsonItemDetails.getString("price"));
					arrayWant.add(inventoryItem);
				}
			}
			tradeOffer.setItemsWant(arrayWant);
		}
		return tradeOffer;
	}

	/**
	 * Expects {"offers": [...]}; the list keeps array order, and one malformed offer aborts the
	 * whole parse with no partial result.
	 */
	public static ArrayList<TradeOffer> parseOffers(String body) throws JSONException {
		ArrayList<TradeOffer> list = new ArrayList<>();
		final JSONObject jResult = new JSONObject(body);
		final JSONArray jOffers = jResult.getJSONArray("offers");
		for (int i = 0; i < jOffers.length(); i++) {
			final JSONObject jOffer = jOffers.getJSONObject(i);
			list.add(fromJson(jOffer));
		}
		return list;
	}

	/**
	 * Both item lists must be set. Ids are grouped by app id: items (A,"1"), (A,"2") and (B,"3")
	 * become {"A":["1","2"],"B":["3"]}. Posts offer, want and description, and returns the
	 * response body unparsed.
	 */
	public String save() throws IOException, JSONException {
		// array of all source inventory items
		JSONObject offerCategories = new JSONObject();
		for (InventoryItem item : itemsOffer) {
			if (offerCategories.has(item.getAppId()))
				offerCategories.getJSONArray(item.getAppId()).put(item.getId());
			else {
				JSONArray offerArray = new JSONArray();
				offerArray.put(item.getId());
				offerCategories.put(item.getAppId(), offerArray);
			}
		}
		// array of all requested inventory items
		JSONObject wantCategories = new JSONObject();
		for (InventoryItem item : itemsWant) {
			if (wantCategories.has(item.getAppId()))
				wantCategories.getJSONArray(item.getAppId()).put(item.getId());
			else {
				JSONArray wantArray = new JSONArray();
				wantArray.put(item.getId());
				wantCategories.put(item.getAppId(), wantArray);
			}
		}
		return TradeOfferSession.connect("https://trading.example/pubgtrading/api/2/offers/saveOffer.php")
				.method(Connection.Method.POST)
				.data("offer", offerCategories.toString())
				.data("want", wantCategories.toString())
				.data("description", description)
				.execute().body();
	}

	/**
	 * Splits each side into old and new items by isTradeOfferEdited, each grouped by category, so the server
	 * can tell kept items from added ones.
	 */
	public String edit() throws IOException, JSONException {
		// create json objects for arrays, edited items
		JSONObject editedOffer = new JSONObject();
		JSONObject editedOfferOld = new JSONObject();
		JSONObject editedOfferNew = new JSONObject();
		// Both keys are always sent, even when a group stays empty; if every offered item was
		// added during the edit, offer is {"oldItems":{},"newItems":{"A":["1"]}}.
		editedOffer.put("oldItems", editedOfferOld);
		editedOffer.put("newItems", editedOfferNew);
		// fill arrays
		for (InventoryItem item : itemsOffer) {
			if (item.isTradeOfferEdited()) {
				if (!editedOfferNew.has(item.getAppId()))
					editedOfferNew.put(item.getAppId(), new JSONArray());
				editedOfferNew.getJSONArray(item.getAppId()).put(item.getId());
			} else {
				if (!editedOfferOld.has(item.getAppId()))
					editedOfferOld.put(item.getAppId(), new JSONArray());
				editedOfferOld.getJSONArray(item.getAppId()).put(item.getId());
			}
		}
		// create json objects for arrays, requested items
		JSONObject editedWant = new JSONObject();
		JSONObject editedWantOld = new JSONObject();
		JSONObject editedWantNew = new JSONObject();
		editedWant.put("oldItems", editedWantOld);
		editedWant.put("newItems", editedWantNew);
		// fill arrays
		for (InventoryItem item : itemsWant) {
			if (item.isTradeOfferEdited()) {
				if (!editedWantNew.has(item.getAppId()))
					editedWantNew.put(item.getAppId(), new JSONArray());
				editedWantNew.getJSONArray(item.getAppId()).put(item.getId());
			} else {
				if (!editedWantOld.has(item.getAppId()))
					editedWantOld.put(item.getAppId(), new JSONArray());
				editedWantOld.getJSONArray(item.getAppId()).put(item.getId());
			}
		}
		// Unlike save, this sends id, so the offer must already carry the server id it was loaded
		// with.
		return TradeOfferSession.connect("https://trading.example/pubgtrading/api/2/offers/editOffer.php")
				.method(Connection.Method.POST)
				.data("id", id)
				.data("offer", editedOffer.toString())
				.data("want", editedWant.toString())
				.data("description", description)
				.execute().body();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setUser(TradeOfferUser user) {
		this.user = user;
	}

	public ArrayList<InventoryItem> getItemsOffer() {
		return itemsOffer;
	}

	public void setItemsOffer(ArrayList<InventoryItem> itemsOffer) {
		this.itemsOffer = itemsOffer;
	}

	public ArrayList<InventoryItem> getItemsWant() {
		return itemsWant;
	}

	public void setItemsWant(ArrayList<InventoryItem> itemsWant) {
		this.itemsWant = itemsWant;
	}

	public boolean isBumpAvailable() {
		return bumpAvailable;
	}

	public void setBumpAvailable(boolean bumpAvailable) {
		this.bumpAvailable = bumpAvailable;
	}

	public int getNewComments() {
		return newComments;
	}

	public void setNewComments(int newComments) {
		this.newComments = newComments;
	}

	@Override
	public int getLayoutResId(Context context) {
		return R.layout.item_tradeoffer;
	}

	@Override
	protected void onBindViewHolder(final ViewHolder holder, int position) {
		// item offer
		final ItemPickerView offerItemPicker = holder.itemView.findViewById(R.id.offerPicker);
		// Pickers are cleared before items are added because the view holder may be reused for
		// another offer; touch is turned off on both.
		offerItemPicker.setSize(70);
		offerItemPicker.setTouchable(false);
		offerItemPicker.edit()
				.clear()
				.addItems(itemsOffer)
				.refresh();

		// item want
		final ItemPickerView wantItemPicker = holder.itemView.findViewById(R.id.wantPicker);
		wantItemPicker.setSize(70);
		wantItemPicker.setTouchable(false);
		wantItemPicker.edit()
				.clear()
				.addItems(itemsWant)
				.refresh();

		// user text
		TextView userTextView = holder.itemView.findViewById(R.id.textViewUser);
		if (user != null && newComments == 0) { // if has new comment, hide user name
			userTextView.setText(user.getName());
			userTextView.setVisibility(View.VISIBLE);
		} else {
			// The text is cleared as well as hidden, so a reused view shows nothing stale.
			userTextView.setText(null);
			userTextView.setVisibility(View.GONE);
		}

		// description
		final TextView descriptionTextView = holder.itemView.findViewById(R.id.textView);
		// A description that is only whitespace counts as empty and hides the view.
		if (description == null || description.trim().isEmpty()) {
			descriptionTextView.setText(null);
			descriptionTextView.setVisibility(View.GONE);
		} else {
			descriptionTextView.setText(description);
			descriptionTextView.setVisibility(View.VISIBLE);
		}

		// comments
		TextView commentsTextView = holder.itemView.findViewById(R.id.textViewComments);
		if (newComments == 0) {
			commentsTextView.setText(null);
			commentsTextView.setVisibility(View.GONE);
		} else {
			// One new comment uses the fixed singular string; two or more use the plural string
			// formatted with the count, for example 3.
			if (newComments == 1)
				commentsTextView.setText(R.string.tradeoffers_new_comment);
			else
				commentsTextView.setText(HtmlFormatter.format(holder.context, R.string.tradeoffers_new_comments, newComments));
			commentsTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected CustomItemWrapper[] getWrappers(Context context) {
		return CardViewWrapper.WRAPPER;
	}

	@Override
	public String toString() {
		// Leaves out bumpAvailable and newComments.
		return "TradeOffer{" +
				"id='" + id + '\'' +
				", description='" + description + '\'' +
				", user=" + user +
				", itemsOffer=" + itemsOffer +
				", itemsWant=" + itemsWant +
				'}';
	}
}
