package eu.solvator.utils.ids;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out a fresh id per type (request codes, notification ids) for this process.
 */
public final class Identifiers {

    public static final int TYPE_REQUEST_CODE = 0;
    public static final int TYPE_NOTIFICATION_ID = 1;

    private static final Map<Integer, Integer> lastIds = new HashMap<>();

    private Identifiers() {
    }

    public static synchronized int next(int type) {
        Integer last = lastIds.get(type);
        int id = last == null ? 1 : last + 1;
        lastIds.put(type, id);
        return id;
    }
}
