package eu.solvator.utils.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils {

    private ThreadUtils() {
    }

    /**
     * Runs the runnable on the main thread of the context (the main looper when context is null);
     * right away when already called there.
     */
    public static void runOnContextThread(Context context, Runnable runnable) {
        Looper looper = context != null ? context.getMainLooper() : Looper.getMainLooper();
        if (Looper.myLooper() == looper) {
            runnable.run();
        } else {
            new Handler(looper).post(runnable);
        }
    }
}
