package eu.solvator.pubgtrading.app.utils.wrapper;

import eu.solvator.pubgtrading.app.inventory.InventoryException;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Loads a user's inventory for one game from the inventory service and parses it.
 */
public final class InventoryFetcher {

    public static ArrayList<InventoryItem> fetchInventory(String userId, String appId) throws InventoryException, IOException, JSONException {
        return InventoryItem.parseItems(SteamHttp.connect("https://trading.example/pubgtrading/api/2/offers/getInventory.php")
                .data("steamid", userId).data("appid", appId).execute().body());
    }
}
