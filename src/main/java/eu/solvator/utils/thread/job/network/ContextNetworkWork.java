package eu.solvator.utils.thread.job.network;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Network callback bound to a context, kept weakly: {@link #doWork()} runs off the main thread,
 * its result or error comes back on the main thread with the context, and is dropped when the
 * context has been collected.
 */
public abstract class ContextNetworkWork<C extends Context, T> extends NetworkJob.NetworkJobCallback {

    private final WeakReference<C> contextRef;

    public ContextNetworkWork(C context) {
        this.contextRef = new WeakReference<>(context);
    }

    public C getContext() {
        return contextRef.get();
    }

    public abstract T doWork() throws Exception;

    public void onResult(T result) {
    }

    public void onResult(C context, T result) {
        onResult(result);
    }

    public void onException(Throwable error) {
    }

    public void onException(C context, Throwable error) {
        onException(error);
    }

    @Override
    Object runJob() throws Exception {
        return doWork();
    }

    @Override
    @SuppressWarnings("unchecked")
    void onJobSucceeded(Object result) {
        C context = getContext();
        if (context != null) onResult(context, (T) result);
    }

    @Override
    void onJobFailed(Throwable error) {
        C context = getContext();
        if (context != null) onException(context, error);
    }
}
