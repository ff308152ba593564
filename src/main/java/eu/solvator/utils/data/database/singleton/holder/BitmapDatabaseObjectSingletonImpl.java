/*
 * Stores one bitmap as PNG bytes in a byte-array column so that picture rows can link to it by id.
 * The static getter gives this table's DAO, looked up on each get() from the database set in
 * DaoGetterFactory.
 */
package eu.solvator.utils.data.database.singleton.holder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import eu.solvator.utils.data.database.DatabaseObject;
import eu.solvator.utils.data.database.singleton.DaoGetterFactory;
import eu.solvator.utils.data.getter.DatabaseDaoGetter;

import java.io.ByteArrayOutputStream;

/**
 * Row storing one bitmap, as PNG bytes.
 */
public class BitmapDatabaseObjectSingletonImpl extends DatabaseObject {

    /**
     * This is built when the class loads, but the DAO is only fetched inside get(), so it can
     * exist before the database is set.
     */
    public static final DatabaseDaoGetter<BitmapDatabaseObjectSingletonImpl, Long> getter = DaoGetterFactory.create(BitmapDatabaseObjectSingletonImpl.class);

    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] bitmap;

    /**
     * No-arg constructor for the ORM.
     */
    BitmapDatabaseObjectSingletonImpl() {
    }

    /**
     * PNG is lossless, so the quality of 100 is ignored. The whole image is re-encoded and
     * replaces any earlier bytes, and a null bitmap throws.
     */
    void setBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        this.bitmap = stream.toByteArray();
    }

    /**
     * Gives null when no bytes were stored. decodeByteArray also gives null when the bytes cannot
     * be decoded.
     */
    Bitmap getBitmap() {
        return bitmap == null ? null : BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);
    }
}
