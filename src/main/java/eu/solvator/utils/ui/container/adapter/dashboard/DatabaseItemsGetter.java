package eu.solvator.utils.ui.container.adapter.dashboard;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import eu.solvator.utils.callback.Callback;
import eu.solvator.utils.data.getter.DatabaseDaoGetter;
import eu.solvator.utils.thread.job.database.DbJob;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;

/**
 * A provider whose items are read from a table on the database thread.
 */
public abstract class DatabaseItemsGetter extends AsyncItemsGetter {

    private final DatabaseDaoGetter<?, ?> getter;

    public DatabaseItemsGetter(DatabaseDaoGetter<?, ?> getter) {
        this.getter = getter;
    }

    /**
     * The item shown while the table is read; null shows nothing.
     */
    protected ItemInfo createHolder(Context context) {
        return null;
    }

    /**
     * Runs on the database thread and returns the items, a Collection of ItemInfo.
     */
    public abstract Object loadData(Dao dao) throws SQLException;

    @Override
    public Collection<? extends ItemInfo> getItems(Context context) {
        ItemInfo holder = createHolder(context);
        return holder == null ? super.getItems(context) : Collections.singletonList(holder);
    }

    @Override
    protected void loadItems(Context context, final Callback<Collection<? extends ItemInfo>> callback) {
        DbJob.forGetter(getter).submit(new DbJob.Callable() {
            @Override
            public Object call(Dao dao) throws SQLException {
                return loadData(dao);
            }
        }, new DbJob.Callback<Collection<? extends ItemInfo>>() {
            @Override
            public void onResult(Collection<? extends ItemInfo> result) {
                callback.onResult(result, null);
            }

            @Override
            public void onException(Throwable error) {
                callback.onResult(Collections.<ItemInfo>emptyList(), error);
            }
        });
    }
}
