/*
 * Shows inventory items as a grid of square icon tiles, loading each icon with Picasso. getView
 * reuses or creates a WearBadgeImageView, binds the item to it and picks a small or large icon URL
 * from the item's isIconUrlWorking flag. When the small image fails to load, the item is marked as
 * not working and the large image is loaded instead, so later binds of that item go straight to
 * the large image. Callers fill the list returned by getItems.
 */
package eu.solvator.pubgtrading.app.tradeoffers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import eu.solvator.pubgtrading.app.utils.wrapper.InventoryItem;
import eu.solvator.utils.ui.view.DimenUtils;

import java.util.ArrayList;

public class InventoryAdapter2 extends BaseAdapter {

    private Context context;
    private ArrayList<InventoryItem> items;
    /**
     * Tile width and height in pixels, converted from dp; the default is 100dp.
     */
    private int itemSize;

    public InventoryAdapter2(Context context) {
        this.context = context;
        this.itemSize = (int) DimenUtils.dpToPx(context, 100);
        this.items = new ArrayList<>();
    }

    /**
     * Only tiles created after this call use the new size, because layout params are set only when
     * a new view is built.
     */
    public void setItemSize(int valueInDp) {
        this.itemSize = (int) DimenUtils.dpToPx(context, valueInDp);
    }

    /**
     * Returns the adapter's own list, so callers add or remove items here directly and then notify
     * the adapter themselves.
     */
    public ArrayList<InventoryItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items move.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is assumed to be a WearBadgeImageView, because this adapter only ever
        // creates that type.
        WearBadgeImageView imageView = (WearBadgeImageView) convertView;
        if (imageView == null) {
            imageView = new WearBadgeImageView(context);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemSize, itemSize);
            imageView.setLayoutParams(params);
        }

        // The item may be null; the view still gets it, but no image load starts.
        final InventoryItem item = items.get(position);
        imageView.setInventoryItem(item);
        if (item != null) {
            String url96 = item.getIconUrl();
            // An app id of "-1" keeps the bare image URL for the small image, while every other one
            // gets the 96x96 suffix.
            if (!"-1".equals(item.getAppId())) {
                url96 += "/96fx96f";
            }
            // The large variant is used when the small one is known to fail, and as the fallback
            // in onError.
            final String url360 = item.getIconUrl() + "/360fx360f";
            final WearBadgeImageView target = imageView;
            Picasso.with(context).load(item.isIconUrlWorking() ? url96 : url360).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                    // small image failed, fall back to the large one
                    item.setIconUrlWorking(false);
                    Picasso.with(context).load(url360).into(target);
                }
            });
        }

        return imageView;
    }
}
