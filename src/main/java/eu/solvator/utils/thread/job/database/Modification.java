/*
 * Each constant builds a DbWork that walks the items and applies its own DAO call to each one:
 * update, delete or createOrUpdate. forItems and of both wrap their input as a list, so all three
 * share one loop. The work only runs once it is handed a DAO.
 */
package eu.solvator.utils.thread.job.database;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;

/**
 * Makes the work that applies one kind of change to the given items.
 */
public enum Modification {
    UPDATE,
    DELETE,
    CREATE_OR_UPDATE;

    public <T> DbWork<T, Long> forItems(T[] items) {
        return forAll(Arrays.asList(items));
    }

    public <T> DbWork<T, Long> of(T item) {
        return forAll(Collections.singletonList(item));
    }

    /**
     * The items are captured rather than copied. forItems passes a view of the array, so changes
     * made to the array before the work runs are seen.
     */
    private <T> DbWork<T, Long> forAll(final Iterable<T> items) {
        return new DbWork<T, Long>() {
            @Override
            public void run(Dao<T, Long> dao) throws SQLException {
                for (T item : items) {
                    // The switch is chosen per item. An SQLException ends the loop and the later
                    // items are left untouched.
                    switch (Modification.this) {
                        case UPDATE:
                            dao.update(item);
                            break;
                        case DELETE:
                            dao.delete(item);
                            break;
                        case CREATE_OR_UPDATE:
                            dao.createOrUpdate(item);
                            break;
                    }
                }
            }
        };
    }
}
