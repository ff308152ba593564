/*
 * Feeds the favorites dashboard list from the database: it passes the MarketItem getter to its
 * parent class, and loadData turns every stored MarketItem into a FavoriteItemInfo. An empty table
 * gives an empty list.
 */
package eu.solvator.pubgtrading.app.dashboard.favorite;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import eu.solvator.pubgtrading.app.utils.wrapper.MarketItem;
import eu.solvator.utils.ui.container.adapter.dashboard.DatabaseItemsGetter;
import eu.solvator.utils.ui.container.adapter.dashboard.ItemInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FavoriteItemsAdapter extends DatabaseItemsGetter {

    public FavoriteItemsAdapter() {
        super(MarketItem.getter);
    }

    /**
     * Adds nothing to the parent class and simply returns its holder.
     */
    @Override protected ItemInfo createHolder(Context context) {
        return super.createHolder(context);
    }

    @Override public Object loadData(Dao dao) throws SQLException {
        return queryFavorites(dao);
    }

    public List<? extends ItemInfo> queryFavorites(Dao<MarketItem, Long> dao) throws SQLException {
        List<FavoriteItemInfo> favoriteItemInfoList = new ArrayList<>();
        // Every stored row is returned, in the order queryForAll yields them; there is no
        // filtering or sorting.
        for (MarketItem marketItem : dao.queryForAll()) {
            favoriteItemInfoList.add(new FavoriteItemInfo(marketItem));
        }
        return favoriteItemInfoList;
    }

}
