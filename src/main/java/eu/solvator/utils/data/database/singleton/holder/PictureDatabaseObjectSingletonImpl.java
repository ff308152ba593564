package eu.solvator.utils.data.database.singleton.holder;

import android.content.Context;
import android.graphics.Bitmap;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import eu.solvator.utils.callback.ResultCallback;
import eu.solvator.utils.data.database.DatabaseObject;
import eu.solvator.utils.thread.job.database.DbJob;
import eu.solvator.utils.thread.job.database.DbWork;

import java.sql.SQLException;

/**
 * Entity with one picture, stored in a {@link BitmapDatabaseObjectSingletonImpl} row that this row
 * links by id.
 */
public abstract class PictureDatabaseObjectSingletonImpl extends DatabaseObject {

    @DatabaseField
    private Long pictureId;

    public boolean hasPicture() {
        return pictureId != null;
    }

    /**
     * Writes the bitmap row on the database thread and keeps its id. Called inside a database job
     * it is written right away, so saving this row afterwards stores the link.
     */
    public void setPicture(final Bitmap picture) throws SQLException {
        DbWork<BitmapDatabaseObjectSingletonImpl, Long> work = new DbWork<BitmapDatabaseObjectSingletonImpl, Long>() {
            @Override
            public void run(Dao<BitmapDatabaseObjectSingletonImpl, Long> dao) throws SQLException {
                BitmapDatabaseObjectSingletonImpl row = pictureId == null ? null : dao.queryForId(pictureId);
                if (row == null) row = new BitmapDatabaseObjectSingletonImpl();
                row.setBitmap(picture);
                dao.createOrUpdate(row);
                pictureId = row.getId();
            }
        };
        if (DbJob.isDatabaseThread()) {
            work.run(BitmapDatabaseObjectSingletonImpl.getter.get());
        } else {
            DbJob.forGetter(BitmapDatabaseObjectSingletonImpl.getter).execute(work);
        }
    }

    /**
     * Loads the picture on the database thread and hands it (null when there is none) to the
     * callback on the main thread.
     */
    public void getPictureOnBackground(Context context, final ResultCallback<Bitmap> callback) {
        final Long id = pictureId;
        DbJob.forGetter(BitmapDatabaseObjectSingletonImpl.getter).submit(new DbJob.Callable() {
            @Override
            public Object call(Dao dao) throws SQLException {
                if (id == null) return null;
                BitmapDatabaseObjectSingletonImpl row = (BitmapDatabaseObjectSingletonImpl) dao.queryForId(id);
                return row == null ? null : row.getBitmap();
            }
        }, new DbJob.Callback<Bitmap>() {
            @Override
            public void onResult(Bitmap result) {
                callback.onCompleted(result, null);
            }

            @Override
            public void onException(Throwable error) {
                callback.onCompleted(null, error);
            }
        });
    }
}
