/*
 * Starts network jobs on the shared job manager, with or without a loading holder that shows their
 * progress. Both return the id string that NetworkJob.start gives back.
 */
package eu.solvator.pubgtrading.app.utils;

import eu.solvator.pubgtrading.app.utils.dialog.Placeholder;
import eu.solvator.utils.thread.job.JobRunner;
import eu.solvator.utils.thread.job.network.NetworkJob;
import eu.solvator.utils.thread.job.network.NetworkJob.NetworkJobCallback;
import eu.solvator.utils.ui.view.holder.loading.LoadingHolder;

public final class NetworkJobs {

    public static String fetchWithProgress(LoadingHolder progressHolder, NetworkJobCallback callback) {
        return NetworkJob.start(JobRunner.getJobManager(), new NetworkJob(progressHolder, Placeholder.class, callback));
    }

    public static String fetch(NetworkJobCallback callback) {
        return NetworkJob.start(JobRunner.getJobManager(), new NetworkJob(Placeholder.class, callback));
    }
}
