/*
 * Database helper that registers the market item, inventory history and bitmap tables at schema
 * version 10 and migrates older schemas.
 */
package eu.solvator.pubgtrading.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

import eu.solvator.pubgtrading.app.utils.wrapper.InventoryHistoryPoint;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketItem;
import eu.solvator.utils.data.database.DatabaseBase;
import eu.solvator.utils.data.database.singleton.holder.BitmapDatabaseObjectSingletonImpl;

public class AppDatabase extends DatabaseBase {

    public AppDatabase(Context context) {
        super(context, "database", null, 10, MarketItem.class, InventoryHistoryPoint.class, BitmapDatabaseObjectSingletonImpl.class);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Only an upgrade from version 9 is handled here, by adding the marketNotifications
            // column in place; every other old version falls through to the base class upgrade.
            // Any failure is rethrown unchecked rather than being swallowed.
            switch (oldVersion) {
                case 9:
                    database.execSQL("ALTER TABLE `marketitem` ADD `marketNotifications` BLOB NULL");
                    break;
                default:
                    super.onUpgrade(database, connectionSource, oldVersion, newVersion);
                    break;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
