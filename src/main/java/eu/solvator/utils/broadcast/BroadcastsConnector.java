/*
 * Relays local broadcasts. connect stores connections per source action in a static map and, on a
 * source's first connection, registers a RelayReceiver with LocalBroadcastManager. When that
 * action arrives, the receiver sends each stored connection's target broadcast. The map is guarded
 * by synchronizing on itself. UtilsBase must hold a context before the first connect, since
 * registration uses it. Receivers and connections, once added, stay registered.
 */
package eu.solvator.utils.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import eu.solvator.utils.UtilsBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relays a local broadcast as other broadcasts: when the source action arrives, every connection
 * made for it sends its target action with its extras. A connection already made for a source is
 * not made again.
 */
public final class BroadcastsConnector {

    /**
     * Keyed by source action; a key's presence means its receiver is already registered, which
     * keeps it to one receiver per action.
     */
    private static final Map<String, List<Connection>> connections = new HashMap<>();

    private BroadcastsConnector() {
    }

    public static void connect(String sourceAction, String targetAction) {
        // Shorthand for a local connection with no extras and no group.
        connect(sourceAction, new Connection(BroadcastTargetingType.LOCAL, targetAction, null));
    }

    public static void connect(String sourceAction, Connection connection) {
        synchronized (connections) {
            List<Connection> sourceConnections = connections.get(sourceAction);
            if (sourceConnections == null) {
                sourceConnections = new ArrayList<>();
                connections.put(sourceAction, sourceConnections);
                LocalBroadcastManager.getInstance(UtilsBase.getContext())
                        .registerReceiver(new RelayReceiver(sourceAction), new IntentFilter(sourceAction));
            }
            // contains uses Connection.equals, where extras compare by reference, so two
            // connections with equal-content but separate Bundles are both added and both sent.
            if (!sourceConnections.contains(connection))
                sourceConnections.add(connection);
        }
    }

    private static final class RelayReceiver extends BroadcastReceiver {
        private final String sourceAction;

        RelayReceiver(String sourceAction) {
            this.sourceAction = sourceAction;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            List<Connection> targets;
            synchronized (connections) {
                // Copying under the lock lets sending run outside it, so a connect made meanwhile
                // neither waits on the sends nor changes this loop.
                targets = new ArrayList<>(connections.get(sourceAction));
            }
            // Only each connection's own extras are sent; the extras of the incoming source intent
            // are not passed on.
            for (Connection connection : targets)
                connection.send(context);
        }
    }

    public enum BroadcastTargetingType {
        LOCAL
    }

    /**
     * The broadcast to send: target action and extras, delivered as the targeting type says.
     * Connections with the same type, target action, extras and group are the same connection.
     */
    public static class Connection {
        private final BroadcastTargetingType targetingType;
        private final String targetAction;
        private final Bundle extras;
        private final String group;

        public Connection(BroadcastTargetingType targetingType, String targetAction, Bundle extras) {
            this(targetingType, targetAction, extras, null);
        }

        public Connection(BroadcastTargetingType targetingType, String targetAction, Bundle extras, String group) {
            this.targetingType = targetingType;
            this.targetAction = targetAction;
            this.extras = extras;
            this.group = group;
        }

        private void send(Context context) {
            Intent intent = new Intent(targetAction);
            if (extras != null) intent.putExtras(extras);
            if (targetingType == BroadcastTargetingType.LOCAL)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Connection)) return false;
            Connection other = (Connection) o;
            return targetingType == other.targetingType
                    && targetAction.equals(other.targetAction)
                    && extras == other.extras
                    && (group == null ? other.group == null : group.equals(other.group));
        }

        @Override
        public int hashCode() {
            // Hashes only the target action, which equals also compares, so equal connections
            // always hash alike.
            return targetAction.hashCode();
        }
    }
}
