package eu.solvator.utils.thread.job;

import android.content.Context;

/**
 * Holds the job manager that network jobs start on.
 */
public final class JobRunner {

    private static JobManager jobManager;

    private JobRunner() {
    }

    public static void init(Context context) {
        jobManager = new JobManager();
    }

    public static JobManager getJobManager() {
        return jobManager;
    }
}
