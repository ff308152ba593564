package eu.solvator.utils.data.database;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collection;

/**
 * DAO of a dependency table with its {@link DependencyObjectManager}. saveObject and deleteObjects
 * write without notifying: the manager notifies once it is done.
 */
public class DependencyObjectDao<T extends DependencyDatabaseObject> extends DatabaseObjectDao<T> {

    private final DependencyObjectManager<T> manager;

    DependencyObjectDao(Dao<T, Long> dao, DatabaseChangeNotifier<T> notifier, DependencyObjectManager<T> manager) {
        super(dao, notifier);
        this.manager = manager;
    }

    public DependencyObjectManager<T> getManager() {
        return manager;
    }

    public void saveObject(T data) throws SQLException {
        dao.createOrUpdate(data);
    }

    public CloseableIterator<T> openIterator() {
        return dao.iterator();
    }

    public void deleteObjects(Collection<T> datas) throws SQLException {
        dao.delete(datas);
    }
}
