/*
 * Runs ORM work for the DAO of one getter on one background thread shared by every DbJob, so jobs
 * run one at a time in the order they were queued. Each public method wraps its work in a Task.
 * run shows the optional holder, calls the task with a DAO fetched on that thread, and posts the
 * result or error to the main looper, where the holder is hidden and the callback is told.
 * isDatabaseThread lets code already inside a job run nested work at once instead of queueing it
 * behind itself.
 */
package eu.solvator.utils.thread.job.database;

import android.os.Handler;
import android.os.Looper;

import com.j256.ormlite.dao.Dao;

import eu.solvator.utils.data.getter.DatabaseDaoGetter;
import eu.solvator.utils.ui.view.holder.loading.LoadingHolder;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Database job for the DAO of one getter: runs on the single database thread, shows the holder
 * (if any) while it runs and delivers the result on the main thread.
 */
public class DbJob<T, ID> {

    /**
     * Set by the thread factory when the executor creates its thread, and null until the first job
     * is queued. It is volatile so other threads calling isDatabaseThread see the assignment.
     */
    private static volatile Thread databaseThread;

    /**
     * Static, so jobs of all getters share this single thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            databaseThread = new Thread(runnable, "DbJob");
            return databaseThread;
        }
    });

    private final DatabaseDaoGetter<T, ID> getter;
    /**
     * Not final, since withHolder sets it after construction.
     */
    private LoadingHolder holder;

    private DbJob(DatabaseDaoGetter<T, ID> getter) {
        this.getter = getter;
    }

    public static <T, ID> DbJob<T, ID> forGetter(DatabaseDaoGetter<T, ID> getter) {
        return new DbJob<>(getter);
    }

    /**
     * Whether the caller runs on the database thread, i.e. inside a job.
     */
    public static boolean isDatabaseThread() {
        // Compares threads by identity. It is false before any job has started, because the field
        // is still null.
        return Thread.currentThread() == databaseThread;
    }

    /**
     * Holder shown while the job runs; null for none.
     */
    public DbJob<T, ID> withHolder(LoadingHolder holder) {
        this.holder = holder;
        return this;
    }

    public void execute(DbWork<T, ID> work) {
        execute(work, null);
    }

    /**
     * The callback may be null, in which case run only hides the holder.
     */
    public void execute(final DbWork<T, ID> work, Callback<Void> callback) {
        run(new Task<T, ID, Void>() {
            @Override
            public Void call(Dao<T, ID> dao) throws SQLException {
                work.run(dao);
                return null;
            }
        }, callback);
    }

    public void getAll(Callback<List<T>> callback) {
        run(new Task<T, ID, List<T>>() {
            @Override
            public List<T> call(Dao<T, ID> dao) throws SQLException {
                return dao.queryForAll();
            }
        }, callback);
    }

    public void queryForEq(final String column, final Object value, Callback<List<T>> callback) {
        run(new Task<T, ID, List<T>>() {
            @Override
            public List<T> call(Dao<T, ID> dao) throws SQLException {
                return dao.queryForEq(column, value);
            }
        }, callback);
    }

    /**
     * The Callable gets the raw DAO, and its Object result is cast to R unchecked. A value of
     * another type is not caught here and only fails where the callback uses it as R.
     */
    public <R> void submit(final Callable callable, Callback<R> callback) {
        run(new Task<T, ID, R>() {
            @Override
            @SuppressWarnings("unchecked")
            public R call(Dao<T, ID> dao) throws SQLException {
                return (R) callable.call(dao);
            }
        }, callback);
    }

    /**
     * Creates or updates the item.
     */
    public void save(final T item) {
        // Both save overloads and delete go through execute without a callback, so the caller sees
        // neither completion nor errors, only the holder if one is set.
        execute(new DbWork<T, ID>() {
            @Override
            public void run(Dao<T, ID> dao) throws SQLException {
                dao.createOrUpdate(item);
            }
        });
    }

    /**
     * Creates or updates the items.
     */
    public void save(final T[] items) {
        execute(new DbWork<T, ID>() {
            @Override
            public void run(Dao<T, ID> dao) throws SQLException {
                // Each item gets its own createOrUpdate call. An exception ends the loop, so later
                // items are not saved.
                for (T item : items) {
                    dao.createOrUpdate(item);
                }
            }
        });
    }

    public void delete(final T[] items) {
        execute(new DbWork<T, ID>() {
            @Override
            public void run(Dao<T, ID> dao) throws SQLException {
                // One delete call covers the whole array, passed as a list view of it.
                dao.delete(Arrays.asList(items));
            }
        });
    }

    private <R> void run(final Task<T, ID, R> task, final Callback<R> callback) {
        // Copied to a local so that show and hide act on the same holder even if withHolder is
        // called again before the job runs.
        final LoadingHolder holder = this.holder;
        // showLoading runs on the caller's thread, while hideLoading always runs on the main
        // thread.
        if (holder != null) holder.showLoading();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                R result = null;
                Throwable error = null;
                try {
                    // getter.get() runs here on the database thread. A failing DAO lookup, such as
                    // the RuntimeException from DaoGetterFactory, is therefore caught and
                    // delivered to onException.
                    result = task.call(getter.get());
                } catch (Throwable t) {
                    error = t;
                }
                final R finalResult = result;
                final Throwable finalError = error;
                // Posted even when the callback is null, so the holder is always hidden.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (holder != null) holder.hideLoading();
                        if (callback == null) return;
                        if (finalError != null) {
                            callback.onException(finalError);
                        } else {
                            callback.onResult(finalResult);
                        }
                    }
                });
            }
        });
    }

    private interface Task<T, ID, R> {
        R call(Dao<T, ID> dao) throws SQLException;
    }

    /**
     * Gets the result of a job on the main thread.
     */
    public static abstract class Callback<R> {

        public abstract void onResult(R result);

        /**
         * By default errors are ignored. Subclasses override this to see them.
         */
        public void onException(Throwable error) {
        }
    }

    /**
     * Work with the (raw) DAO whose return value is delivered.
     */
    public interface Callable {
        /**
         * Takes a raw Dao, so callers cast query results themselves.
         */
        Object call(Dao dao) throws SQLException;
    }
}
