package eu.solvator.utils.thread.job;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs jobs on a thread pool of its own.
 */
public class JobManager {

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public void addJob(Runnable job) {
        executor.execute(job);
    }
}
