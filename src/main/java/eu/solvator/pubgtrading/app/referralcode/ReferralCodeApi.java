/*
 * Static calls to the referral service through the inherited connect helper. fetchReferrals parses
 * one JSON object into a list whose first element is a ReferralCodeItem built from the top-level
 * fields, followed by one ReferralCodeUserItem per entry of "users". saveCode sends the code and
 * returns the raw response body, which ReferralCodeSaveDialog interprets.
 */
package eu.solvator.pubgtrading.app.referralcode;

import eu.solvator.pubgtrading.app.utils.offers.TradeOfferSession;
import eu.solvator.utils.ui.container.items.custom.CustomItem;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReferralCodeApi extends TradeOfferSession {
	
	public static ArrayList<CustomItem> fetchReferrals() throws IOException, JSONException {
		JSONObject json = new JSONObject(connect(
				"https://service.example/api/2/referral/getReferrals.php")
				.execute().body());
		
		// The header item is always at index 0, which ReferralCodeFragment relies on when it casts
		// the first item.
		ArrayList<CustomItem> list = new ArrayList<>();
		list.add(new ReferralCodeItem(
				json.getString("title"),
				json.getString("description"),
				json.getString("time"),
				json.getString("finished"),
				json.isNull("code") ? null : json.getString("code")));
		// A missing "users" array or a missing string field throws JSONException, so no partial
		// list is returned.
		JSONArray items = json.getJSONArray("users");
		JSONObject item;
		for (int i = 0; i < items.length(); i++) {
			item = items.getJSONObject(i);
			list.add(new ReferralCodeUserItem(
					item.getString("iconUrl"),
					item.getString("url"),
					item.getString("name"),
					item.getString("count")
			));
		}
		
		return list;
	}
	
	public static String saveCode(String code) throws IOException {
		// The body is returned unparsed; the save dialog treats "0" as success and "-1" as an
		// existing code.
		return connect(
				"https://service.example/api/2/referral/saveReferralCode.php")
				.data("code", code)
				.execute().body();
	}
	
}
