/*
 * Keeps one AlarmManager alarm per registered service class, present only while the class is
 * enabled and, if its @TimedComponent requires internet access, while the required network is
 * available. init creates the single instance and a connectivity receiver that calls reloadAll;
 * setEnabled and setRequiredNetwork change state and then call reload. reload lets the
 * annotation's modifier adjust the repeating time and records it, so an alarm is only replaced
 * when that time changes.
 */
package eu.solvator.utils.timing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import eu.solvator.utils.NetworkManager;
import eu.solvator.utils.timing.info.TimedComponent;
import eu.solvator.utils.timing.info.TimingInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts each @TimedComponent service repeatedly with AlarmManager while it is enabled and, if it
 * requires internet access, while the required network is available. Components start disabled.
 */
public final class TimingManager {

    private static TimingManager instance;

    private final Context context;
    private NetworkManager.NetworkType requiredNetwork;
    /**
     * Keys are the components given to init plus any class passed to setEnabled; reloadAll visits
     * only these keys.
     */
    private final Map<Class<?>, Boolean> enabled = new HashMap<>();
    // repeating time of each scheduled component
    private final Map<Class<?>, Long> scheduled = new HashMap<>();

    private TimingManager(Context context, NetworkManager.NetworkType requiredNetwork, Class<?>... components) {
        this.context = context.getApplicationContext();
        this.requiredNetwork = requiredNetwork;
        for (Class<?> component : components)
            enabled.put(component, false);
    }

    public static void init(Context context, NetworkManager.NetworkType requiredNetwork, Class<?>... components) {
        instance = new TimingManager(context, requiredNetwork, components);
        // the network requirement is checked again whenever the connectivity changes
        instance.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                instance.reloadAll();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static TimingManager getInstance() {
        return instance;
    }

    public synchronized void setEnabled(Class<?> component, boolean enabled) {
        this.enabled.put(component, enabled);
        reload(component);
    }

    public synchronized void setRequiredNetwork(NetworkManager.NetworkType requiredNetwork) {
        this.requiredNetwork = requiredNetwork;
        reloadAll();
    }

    private synchronized void reloadAll() {
        for (Class<?> component : enabled.keySet())
            reload(component);
    }

    /**
     * Schedules the component with its current timing, or cancels it when it must not run. A
     * component already scheduled with the same timing keeps its alarm.
     */
    public synchronized void reload(Class<?> component) {
        TimedComponent timing = component.getAnnotation(TimedComponent.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The intent names only the component class, so every call for one component yields a
        // matching PendingIntent and cancel or a new alarm acts on that same alarm.
        PendingIntent operation = PendingIntent.getService(context, 0, new Intent(context, component),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Boolean.TRUE.equals treats a class with no entry as disabled. Example: enabled,
        // requiring internet, network unavailable gives run false and the alarm is cancelled.
        boolean run = Boolean.TRUE.equals(enabled.get(component))
                && (!timing.requiresInternetAccess() || NetworkManager.isAvailable(requiredNetwork));
        if (!run) {
            alarmManager.cancel(operation);
            // Forgetting the time makes the next allowed reload set the alarm again even if the
            // time is unchanged.
            scheduled.remove(component);
            return;
        }

        TimingInfo timingInfo = new TimingInfo(timing.repeatingTime());
        try {
            timing.modifier().newInstance().modify(context, timingInfo);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // The same time as already scheduled keeps the existing alarm, so repeated connectivity
        // broadcasts do not push its next start back; e.g. 60000 scheduled and 60000 computed
        // returns here, while 120000 sets a new alarm.
        if (Long.valueOf(timingInfo.getRepeatingTime()).equals(scheduled.get(component))) return;
        scheduled.put(component, timingInfo.getRepeatingTime());
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + timingInfo.getRepeatingTime(),
                timingInfo.getRepeatingTime(), operation);
    }
}
