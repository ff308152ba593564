package eu.solvator.utils.thread.job.database;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Work run with the DAO on the database thread.
 */
public interface DbWork<T, ID> {

    void run(Dao<T, ID> dao) throws SQLException;
}
