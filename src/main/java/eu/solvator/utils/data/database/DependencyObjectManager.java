/*
 * Keeps objects of one class consistent with the text of objects that depend on them, and purges
 * soft-deleted rows. The update methods first refresh and save each given object if it carries
 * text. They then scan every dependency class, load each whole table, and refresh and save the
 * rows the matcher accepts. Subclasses choose these classes and the matcher. bindDatabase must run
 * before any update method, or they throw IllegalStateException. removeDeleted does not need the
 * database. Each public operation ends with one notifyChange on a notifier built here from the
 * context and data class.
 */
package eu.solvator.utils.data.database;

import android.content.Context;

import com.j256.ormlite.dao.CloseableIterator;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Manager for dependency data: refreshes the text of dependent objects
 * and removes deleted objects that aren't required.
 */
public class DependencyObjectManager<T extends DependencyDatabaseObject> {

    private final Context context;
    private final DatabaseChangeNotifier<T> notifier;
    /**
     * Null until bindDatabase runs; only the update paths read it, to look up the DAOs of the
     * dependency classes.
     */
    private DatabaseBase database = null;

    public DependencyObjectManager(Context context, Class<T> dataClass) {
        this.context = context;
        notifier = new DatabaseChangeNotifier<>(context, dataClass);
    }

    /**
     * Bind database to this manager
     */
    void bindDatabase(DatabaseBase db) {
        database = db;
    }

    /**
     * Override this to get dependency classes, that contains text dependency, which will
     * be updated on update
     */
    @SuppressWarnings("unchecked")
    protected Class<? extends DependencyDatabaseObject>[] getDependencyClasses() {
        // The default empty array means the update methods refresh only the given objects
        // themselves, then notify.
        return new Class[]{};
    }

    /**
     * Override for create custom matcher for dependency classes,
     * default matcher accepts all
     */
    protected DependencyMatcher<T> createMatcher() {
        // A new matcher is created at the start of each update call, so it holds no state across
        // calls.
        return new AcceptAllMatcher<>();
    }

    public static class AcceptAllMatcher<T extends DependencyDatabaseObject>
            implements DependencyMatcher<T> {

        @Override
        public boolean matches(T data, DependencyTextDatabaseObject secondData) {
            return true;
        }

    }

    public interface DependencyMatcher<T extends DependencyDatabaseObject> {

        boolean matches(T data, DependencyTextDatabaseObject secondData);

    }

    /**
     * Update all dependent data, but doesn't perform deletion
     */
    public void updateDependent(DependencyObjectDao<T> dao, T data) throws SQLException {
        if (this.database == null) throw new IllegalStateException("DependencyObjectManager is not bind to database");

        if (data instanceof DependencyTextDatabaseObject) {
            ((DependencyTextDatabaseObject) data).refreshText(context);
            dao.saveObject(data);
        }

        final DependencyMatcher<T> matcher = createMatcher();
        final Class<? extends DependencyDatabaseObject>[] classes = getDependencyClasses();
        for (Class aClass : classes) {
            // Classes that are not DependencyTextDatabaseObject subtypes are skipped silently,
            // because only those have text to refresh.
            if (DependencyTextDatabaseObject.class.isAssignableFrom(aClass)) {
                final DependencyObjectDao otherDao = (DependencyObjectDao) database.getDao(aClass);
                // The whole table is loaded on every call, and each matched row is refreshed and
                // saved one at a time.
                final List<DependencyTextDatabaseObject> otherData = otherDao.queryForAll();
                //noinspection unchecked
                for (DependencyTextDatabaseObject otherElement : otherData) {
                    if (matcher.matches(data, otherElement)) {
                        otherElement.refreshText(context);
                        otherDao.saveObject(otherElement);
                    }
                }
            }
        }

        //notify about change
        notifier.notifyChange();
    }

    /**
     * Update all dependent data, but doesn't perform deletion
     */
    public void updateDependents(DependencyObjectDao<T> dao, Collection<T> dataCollection)
            throws SQLException {
        if (this.database == null) throw new IllegalStateException("DependencyObjectManager is not bind to database");

        final DependencyMatcher<T> matcher = createMatcher();
        // The dependency DAOs are resolved once here, before the loop, so each class is looked up
        // once per call instead of once per element.
        final Class<? extends DependencyDatabaseObject>[] classes = getDependencyClasses();
        final List<DependencyObjectDao> otherDaos = new ArrayList<>();
        for (Class aClass : classes) {
            if (DependencyTextDatabaseObject.class.isAssignableFrom(aClass)) {
                otherDaos.add((DependencyObjectDao) database.getDao(aClass));
            }
        }

        for (T data : dataCollection) {
            if (data instanceof DependencyTextDatabaseObject) {
                ((DependencyTextDatabaseObject) data).refreshText(context);
                dao.saveObject(data);
            }

            for (DependencyObjectDao otherDao : otherDaos) {
                // This query runs once per element and once per dependency DAO. For example, 3
                // elements and 2 dependency classes give 6 full-table queries. A row that matches
                // several elements is refreshed and saved once for each of them.
                final List<DependencyTextDatabaseObject> otherData = otherDao.queryForAll();
                //noinspection unchecked
                for (DependencyTextDatabaseObject otherElement : otherData) {
                    if (matcher.matches(data, otherElement)) {
                        otherElement.refreshText(context);
                        otherDao.saveObject(otherElement);
                    }
                }
            }
        }

        //notify about change
        notifier.notifyChange();
    }

    /**
     * Update all dependent data, but doesn't perform deletion
     */
    public void updateAll(DependencyObjectDao<T> dao) throws SQLException {
        // Loads every row of this class and passes it to updateDependents, which does the binding
        // check and sends one notification for the whole set.
        updateDependents(dao, dao.queryForAll());
    }

    /**
     * Access data and remove all deleted element that isn't required
     */
    public void removeDeleted(DependencyObjectDao<T> dao) throws SQLException {
        // Matches are collected first and deleted only after the iterator is closed, so no rows
        // are removed while the cursor is still open.
        final List<T> removingElements = new ArrayList<>();

        final CloseableIterator<T> it = dao.openIterator();
        try {
            while (it.hasNext()) {
                final T element = it.next();
                // A row that is deleted but still required is kept. Only rows that are both
                // deleted and not required are removed.
                if (element.isDeleted() && !element.isRequired()) {
                    removingElements.add(element);
                }
            }
        } catch (RuntimeException ex) {
            // a failed read still releases the cursor
            it.closeQuietly();
            throw ex;
        }
        try {
            // Close can only fail with IOException, which is wrapped so the method keeps its
            // SQLException-only signature.
            it.close();
        } catch (IOException ex) {
            throw new SQLException(ex);
        }

        // The notification that follows is sent even when no elements qualified for removal.
        dao.deleteObjects(removingElements);

        //notify about change
        notifier.notifyChange();
    }

}
