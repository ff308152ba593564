package eu.solvator.utils.callback;

/**
 * Receives the result of an operation, or the error that stopped it.
 */
public interface ResultCallback<T> {
    void onCompleted(T result, Throwable error);
}
