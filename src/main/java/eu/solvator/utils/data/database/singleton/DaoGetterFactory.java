package eu.solvator.utils.data.database.singleton;

import com.j256.ormlite.dao.Dao;

import eu.solvator.utils.data.database.DatabaseBase;
import eu.solvator.utils.data.getter.DatabaseDaoGetter;

import java.sql.SQLException;

/**
 * Makes DAO getters of the one database set by {@link #init(DatabaseBase)}; getters can be made
 * before that, the DAO is looked up on get().
 */
public final class DaoGetterFactory {

    private static DatabaseBase database;

    private DaoGetterFactory() {
    }

    public static void init(DatabaseBase database) {
        DaoGetterFactory.database = database;
    }

    public static <T> DatabaseDaoGetter<T, Long> create(final Class<T> dataClass) {
        return new DatabaseDaoGetter<T, Long>() {
            @Override
            public Dao<T, Long> get() {
                try {
                    return database.getDao(dataClass);
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }
}
