package eu.solvator.utils.callback;

/**
 * Receives the result of an operation, or the error that stopped it.
 */
public interface Callback<T> {
    void onResult(T result, Throwable error);
}
