/*
 * Wraps the base data access object so that every create, update and delete runs the base
 * operation and then fires the change notifier passed in at construction. Each override has the
 * same shape: call the superclass, keep its result, call notifyChange, and return the result. The
 * notifier fires only after the base call returns normally. A thrown SQLException propagates
 * without any notification. A call that touches zero rows still notifies.
 */
package eu.solvator.utils.data.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedUpdate;
import eu.solvator.java.utils.log.Logger;

import java.sql.SQLException;
import java.util.Collection;

public class DatabaseObjectDao<T> extends DatabaseBaseDao<T, Long> {

    /**
     * One notifier for the whole DAO, fired once per successful mutating call; getNotifier returns
     * this same instance rather than a copy.
     */
    private final DatabaseChangeNotifier<T> notifier;

    /**
     * Package-private, so only code in this package can wrap a Dao in this notifying form.
     */
    DatabaseObjectDao(Dao<T, Long> dao, DatabaseChangeNotifier<T> notifier) {
        super(dao);
        Logger.log("DatabaseObjectDao", "<init>");
        this.notifier = notifier;
    }

    public DatabaseChangeNotifier<T> getNotifier() {
        return notifier;
    }

    @Override
    public int create(Collection<T> ts) throws SQLException {
        // The superclass inserts the whole collection first, and one notification follows for the
        // batch, not one per element.
        int result = super.create(ts);
        notifier.notifyChange();
        return result;
    }

    @Override
    public int create(T t) throws SQLException {
        int result = super.create(t);
        notifier.notifyChange();
        return result;
    }

    @Override
    public T createIfNotExists(T t) throws SQLException {
        // Notifies even when the object already existed and nothing was inserted.
        T result = super.createIfNotExists(t);
        notifier.notifyChange();
        return result;
    }

    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(T t) throws SQLException {
        Dao.CreateOrUpdateStatus result = super.createOrUpdate(t);
        notifier.notifyChange();
        return result;
    }

    @Override
    public int update(T t) throws SQLException {
        int result = super.update(t);
        notifier.notifyChange();
        return result;
    }

    /**
     * Safe implementation of {@link #updateId(Object, Long)}, notify {@link #notifier}
     */
    public int updateIdAndNotify(T data, Long newId) throws SQLException {
        // Calls super.updateId, not updateId, because the override below delegates back here, and
        // this.updateId would recurse without end.
        int result = super.updateId(data, newId);
        notifier.notifyChange();
        return result;
    }

    // Routed through the notifying variant
    @Override
    public int updateId(T data, Long newId) throws SQLException {
        return updateIdAndNotify(data, newId);
    }

    @Override
    public int update(PreparedUpdate<T> preparedUpdate) throws SQLException {
        int result = super.update(preparedUpdate);
        notifier.notifyChange();
        return result;
    }

    @Override
    public int delete(T t) throws SQLException {
        int result = super.delete(t);
        notifier.notifyChange();
        return result;
    }

    @Override
    public int delete(Collection<T> ts) throws SQLException {
        int result = super.delete(ts);
        notifier.notifyChange();
        return result;
    }

    @Override
    public int delete(PreparedDelete<T> preparedDelete) throws SQLException {
        int result = super.delete(preparedDelete);
        notifier.notifyChange();
        return result;
    }

    /**
     * Safe implementation of {@link #deleteById(Object)}, notify {@link #notifier}
     */
    public int deleteByIdAndNotify(Long id) throws SQLException {
        // Uses super.deleteById for the same reason as updateIdAndNotify: the deleteById override
        // routes back to this method.
        int result = super.deleteById(id);
        notifier.notifyChange();
        return result;
    }

    // Routed through the notifying variant
    @Override
    public int deleteById(Long id) throws SQLException {
        return deleteByIdAndNotify(id);
    }

    @Override
    public int deleteIds(Collection<Long> ids) throws SQLException {
        // An empty id collection still triggers a notification if the superclass returns normally.
        int result = super.deleteIds(ids);
        notifier.notifyChange();
        return result;
    }

}
