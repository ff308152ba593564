package eu.solvator.utils.data.database;

import android.content.Context;

/**
 * Dependency row holding text built from other rows; {@link #refreshText(Context)} rebuilds it.
 */
public abstract class DependencyTextDatabaseObject extends DependencyDatabaseObject {

    public abstract void refreshText(Context context);
}
