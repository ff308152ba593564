package eu.solvator.utils.data.getter;

import com.j256.ormlite.dao.Dao;

/**
 * Gets the DAO of one table.
 */
public interface DatabaseDaoGetter<T, ID> extends DataGetter<Dao<T, ID>> {
}
