/*
 * Represents one comment on a trade offer: its author, optional text, optional items and last
 * update time. fetch, fromJson and fromJsonArray build comments from server JSON. post sends a new
 * comment for the offer given by setTradeOffer. onBindViewHolder renders the comment card and
 * hides the text and the item picker when they are absent. It also sends item taps out as a local
 * broadcast and opens the author's profile on a card tap.
 */
package eu.solvator.pubgtrading.app.utils.offers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.tradeoffers.ItemPickerView;
import eu.solvator.pubgtrading.app.tradeoffers.profile.intents.ProfileIntent;
import eu.solvator.pubgtrading.app.utils.wrapper.InventoryItem;
import eu.solvator.utils.ui.container.items.custom.CardViewWrapper;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.items.custom.CustomItemWrapper;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;

public class TradeOfferComment extends CustomItem implements Serializable {

	private String id;
	private String text;
	/**
	 * Read only by post, which sends its id, so it must be set before posting.
	 */
	private TradeOffer tradeOffer;
	private TradeOfferUser user;
	/**
	 * Stays null when the JSON has no items key, and onBindViewHolder then hides the picker.
	 */
	private ArrayList<InventoryItem> itemsOffer;
	private Date updateDate;

	/**
	 * Requests a single comment by id and parses the response body as one comment object.
	 */
	public static TradeOfferComment fetch(String commentId) throws IOException, JSONException {
		return fromJson(
				new JSONObject(TradeOfferSession.connect("https://trading.example/pubgtrading/api/2/offers/getComment.php")
						.data("id", commentId)
						.execute().body()));
	}

	/**
	 * Requires id, user (with name and id) and updated; text and items are optional.
	 */
	public static TradeOfferComment fromJson(JSONObject jsonObject) throws JSONException {
		TradeOfferComment comment = new TradeOfferComment();
		comment.setId(jsonObject.getString("id"));
		if (jsonObject.has("text"))
			comment.setText(jsonObject.getString("text"));
		JSONObject jsonUser = jsonObject.getJSONObject("user");
		TradeOfferUser user = new TradeOfferUser();
		user.setName(jsonUser.getString("name"));
		user.setId(jsonUser.getString("id"));
		comment.setUser(user);
		if (jsonObject.has("items")) {
			ArrayList<InventoryItem> arrayOffer = new ArrayList<>();
			JSONObject jsonOffer = jsonObject.getJSONObject("items");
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
					// Same category rules as TradeOffer.fromJson: category -1 takes icons from the
					// built-in constants, and other categories get the image host prefix.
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
					arrayOffer.add(inventoryItem);
				}
			}
			comment.setItemsOffer(arrayOffer);
		}
		// The updated value is read as UTC in yyyy-MM-dd HH:mm:ss. A value in another format is
		// logged and leaves updateDate null, while a missing updated key still throws.
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			comment.setUpdateDate(simpleDateFormat.parse(jsonObject.getString("updated")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return comment;
	}

	/**
	 * Keeps array order; one malformed entry aborts the whole list.
	 */
	public static ArrayList<TradeOfferComment> fromJsonArray(JSONArray jsonArray) throws JSONException {
		ArrayList<TradeOfferComment> items = new ArrayList<>();
		for (int i = 0; i < jsonArray.length(); i++) {
			items.add(fromJson(jsonArray.getJSONObject(i)));
		}
		return items;
	}

	/**
	 * Needs itemsOffer and tradeOffer set. Ids are grouped by app id as in TradeOffer.save, so
	 * (A,"1") and (A,"2") become {"A":["1","2"]}. Sends text and the parent offer's id, and
	 * returns the response body.
	 */
	public String post() throws IOException, JSONException {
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
		return TradeOfferSession.connect("https://trading.example/pubgtrading/api/2/offers/postComment.php")
				.method(Connection.Method.POST)
				.data("offer", offerCategories.toString())
				.data("text", text)
				.data("id", tradeOffer.getId())
				.execute().body();
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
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

	public ArrayList<InventoryItem> getItemsOffer() {
		return itemsOffer;
	}

	public void setItemsOffer(ArrayList<InventoryItem> itemsOffer) {
		this.itemsOffer = itemsOffer;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	@Override
	public int getLayoutResId(Context context) {
		return R.layout.item_tradeoffer_comment;
	}

	@Override
	protected CustomItemWrapper[] getWrappers(Context context) {
		return CardViewWrapper.WRAPPER;
	}

	/**
	 * Requires user and updateDate. The update time is shown relative to the current time at
	 * one-second resolution, for example "5 minutes ago".
	 */
	@Override
	protected void onBindViewHolder(final ViewHolder holder, int position) {
		// user
		((TextView) holder.itemView.findViewById(R.id.textViewUser)).setText(user.getName());

		// update date
		((TextView) holder.itemView.findViewById(R.id.textViewUpdated)).setText(DateUtils.getRelativeTimeSpanString(updateDate.getTime(), new Date().getTime(), DateUtils.SECOND_IN_MILLIS));

		// text
		TextView textView = holder.itemView.findViewById(R.id.textView);
		// Text is always set, even to null, so a reused view never keeps the previous comment's
		// text; null or empty text also hides the view.
		textView.setText(text);
		if (text == null || text.isEmpty())
			textView.setVisibility(View.GONE);
		else
			textView.setVisibility(View.VISIBLE);

		// item offer
		final ItemPickerView offerItemPicker = holder.itemView.findViewById(R.id.offerPicker);
		// The picker is cleared in every case so a reused view drops the previous comment's items;
		// refresh runs even when the picker is hidden.
		ItemPickerView.ItemPickerEditor offerEditor = offerItemPicker.edit()
				.clear();
		if (itemsOffer != null) {
			offerItemPicker.setVisibility(View.VISIBLE);
			offerEditor.addItems(itemsOffer);
		} else {
			offerItemPicker.setVisibility(View.GONE);
		}
		offerEditor.refresh();
		offerItemPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Looks up the tapped item in the picker's adapter and sends it in a local
				// broadcast under INVENTORY_ITEM.
				InventoryItem item = (InventoryItem) offerItemPicker.getAdapter().getItem(position);
				LocalBroadcastManager.getInstance(holder.context).sendBroadcast(new Intent("eu.solvator.pubgtrading.ACTION_SHOW_DIALOG").putExtra("INVENTORY_ITEM", item));
			}
		});

		// user
		holder.getTopParentHolder().itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the outermost card opens the profile of the comment's author.
				ProfileIntent.start(holder.context, getUser().getId());
			}
		});
	}
}
