package eu.solvator.utils.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that can be told to drop the next broadcast it gets, e.g. one caused by its owner.
 */
public abstract class SkippableReceiver extends BroadcastReceiver {

    private boolean skipNext = false;

    public void skipNext() {
        skipNext = true;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (skipNext) {
            skipNext = false;
            return;
        }
        onReceived(context, intent);
    }

    public abstract void onReceived(Context context, Intent intent);
}
