package eu.solvator.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

/**
 * Keeps the application context for the library and runs the setup of the profile that matches
 * the current process.
 */
public final class UtilsBase {

    private static Context context;
    private static ProcessProfile activeProfile;

    private UtilsBase() {
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The profile whose setup ran in this process, or null before initialize found one.
     */
    public static ProcessProfile getActiveProfile() {
        return activeProfile;
    }

    public static void initialize(Application application, ProcessProfile profile) {
        context = application.getApplicationContext();

        if (profile.processName.equals(getProcessName(application))) {
            activeProfile = profile;
            profile.onInit.run();
        }
    }

    private static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == pid) return info.processName;
        }
        return null;
    }

    public enum InitType {
        INIT_NORMAL_MODE
    }

    /**
     * Setup to run when the app starts in the process with the given name.
     */
    public static class ProcessProfile {
        private final String processName;
        private final InitType initType;
        private final Runnable onInit;

        public ProcessProfile(String processName, InitType initType, Runnable onInit) {
            this.processName = processName;
            this.initType = initType;
            this.onInit = onInit;
        }
    }
}
