package eu.solvator.utils.callback;

/**
 * Receives the result of an action, or the error that stopped it.
 */
public interface ActionCallback<T> {
    void onActionCompleted(T result, Throwable error);
}
