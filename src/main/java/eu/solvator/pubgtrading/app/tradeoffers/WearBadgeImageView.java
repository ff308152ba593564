package eu.solvator.pubgtrading.app.tradeoffers;

import android.content.Context;
import android.widget.ImageView;

import eu.solvator.pubgtrading.app.utils.wrapper.InventoryItem;

/**
 * Item picker cell: the item's icon, holding the item it shows.
 */
public class WearBadgeImageView extends ImageView {

    private InventoryItem inventoryItem;

    public WearBadgeImageView(Context context) {
        super(context);
    }

    public void setInventoryItem(InventoryItem inventoryItem) {
        this.inventoryItem = inventoryItem;
    }
}
