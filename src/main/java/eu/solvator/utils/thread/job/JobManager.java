package eu.solvator.utils.thread.job;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs jobs one after another on a thread of its own, so a job sees what the jobs before it did
 * (the first one checks the login for all that follow).
 */
public class JobManager {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void addJob(Runnable job) {
        executor.execute(job);
    }
}
