package eu.solvator.utils.data.database;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.j256.ormlite.table.DatabaseTableConfig;

import eu.solvator.utils.data.database.singleton.holder.BitmapDatabaseObjectSingletonImpl;
import eu.solvator.utils.data.database.singleton.holder.PictureDatabaseObjectSingletonImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a local broadcast when the table of its class changes. While notifications are disabled,
 * a change is only remembered and sent later by {@link #notifyIfNeeded()}.
 */
public class DatabaseChangeNotifier<T> {

    private final Context context;
    private final Class<T> dataClass;
    private boolean notificationsEnabled = true;
    private boolean pendingChange = false;

    public DatabaseChangeNotifier(Context context, Class<T> dataClass) {
        this.context = context.getApplicationContext();
        this.dataClass = dataClass;
    }

    /**
     * Broadcast action sent when the table of the class changes.
     */
    public static String getActionFor(Class<?> dataClass) {
        return "eu.solvator.utils.data.database.CHANGED." + DatabaseTableConfig.extractTableName(null, dataClass);
    }

    /**
     * Actions of every table whose change affects rows of the class: its own table and, for rows
     * with a picture, the bitmap table.
     */
    public static Iterable<String> getBroadcastActions(Class<?> dataClass) {
        List<String> actions = new ArrayList<>();
        actions.add(getActionFor(dataClass));
        if (PictureDatabaseObjectSingletonImpl.class.isAssignableFrom(dataClass))
            actions.add(getActionFor(BitmapDatabaseObjectSingletonImpl.class));
        return actions;
    }

    public static IntentFilter getIntentFilterFor(Class<?> dataClass) {
        IntentFilter filter = new IntentFilter();
        for (String action : getBroadcastActions(dataClass))
            filter.addAction(action);
        return filter;
    }

    public synchronized void notifyChange() {
        if (notificationsEnabled) {
            send();
        } else {
            pendingChange = true;
        }
    }

    public synchronized void setNotificationsEnabled(boolean enabled) {
        notificationsEnabled = enabled;
    }

    /**
     * Sends the change remembered while notifications were disabled.
     */
    public synchronized void notifyIfNeeded() {
        if (notificationsEnabled && pendingChange) {
            send();
        }
    }

    private void send() {
        pendingChange = false;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(getActionFor(dataClass)));
    }
}
