package eu.solvator.utils.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Database of the given tables. Its DAOs notify a {@link DatabaseChangeNotifier} of their table
 * on every change.
 */
public class DatabaseBase extends OrmLiteSqliteOpenHelper {

    private final Context context;
    private final Class<?>[] tables;
    private final Map<Class<?>, Dao<?, ?>> daos = new HashMap<>();

    public DatabaseBase(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion, Class<?>... tables) {
        super(context, databaseName, factory, databaseVersion);
        this.context = context.getApplicationContext();
        this.tables = tables;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : tables)
                TableUtils.createTable(connectionSource, table);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Drops all tables and creates them again; the stored data is lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : tables)
                TableUtils.dropTable(connectionSource, table, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }

    /**
     * Returns the notifying DAO of the class: a {@link DependencyObjectDao} bound to its manager
     * for dependency rows, else a {@link DatabaseObjectDao}. One DAO per class.
     */
    @Override
    @SuppressWarnings("unchecked")
    public synchronized <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        Dao<?, ?> wrapper = daos.get(clazz);
        if (wrapper == null) {
            Dao<T, Long> dao = super.getDao(clazz);
            DatabaseChangeNotifier<T> notifier = new DatabaseChangeNotifier<>(context, clazz);
            if (DependencyDatabaseObject.class.isAssignableFrom(clazz)) {
                DependencyObjectManager manager = new DependencyObjectManager(context, clazz);
                manager.bindDatabase(this);
                wrapper = new DependencyObjectDao(dao, notifier, manager);
            } else {
                wrapper = new DatabaseObjectDao<>(dao, notifier);
            }
            daos.put(clazz, wrapper);
        }
        return (D) wrapper;
    }
}
