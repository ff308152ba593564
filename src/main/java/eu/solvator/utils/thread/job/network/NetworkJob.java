package eu.solvator.utils.thread.job.network;

import android.os.Handler;
import android.os.Looper;

import eu.solvator.utils.thread.job.JobManager;
import eu.solvator.utils.ui.view.holder.loading.LoadingHolder;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A network job: shows the holder (if any), runs the callback's background part off the main
 * thread, then on the main thread hides the holder and delivers the result or the error.
 */
public class NetworkJob implements Runnable {

    private static final AtomicInteger counter = new AtomicInteger();

    private final LoadingHolder holder;
    private final String id;
    private final NetworkJobCallback callback;

    public NetworkJob(LoadingHolder holder, Class<?> tag, NetworkJobCallback callback) {
        this.holder = holder;
        this.id = tag.getName() + "#" + counter.incrementAndGet();
        this.callback = callback;
    }

    public NetworkJob(Class<?> tag, NetworkJobCallback callback) {
        this(null, tag, callback);
    }

    /**
     * Shows the holder and adds the job to the manager; returns the job id.
     */
    public static String start(JobManager jobManager, NetworkJob job) {
        if (job.holder != null) job.holder.showLoading();
        jobManager.addJob(job);
        return job.id;
    }

    @Override
    public void run() {
        Object result = null;
        Throwable error = null;
        try {
            result = callback.runJob();
        } catch (Throwable t) {
            error = t;
        }
        final Object finalResult = result;
        final Throwable finalError = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (holder != null) holder.hideLoading();
                if (finalError != null) {
                    callback.onJobFailed(finalError);
                } else {
                    callback.onJobSucceeded(finalResult);
                }
            }
        });
    }

    /**
     * Base type of what a network job runs; subclassed only by {@link Work} and
     * {@link ContextNetworkWork}.
     */
    public static abstract class NetworkJobCallback {

        NetworkJobCallback() {
        }

        abstract Object runJob() throws Exception;

        void onJobSucceeded(Object result) {
        }

        void onJobFailed(Throwable error) {
        }
    }

    /**
     * Work run off the main thread with nothing delivered back.
     */
    public static abstract class Work extends NetworkJobCallback {

        public abstract void run();

        @Override
        Object runJob() {
            run();
            return null;
        }
    }
}
