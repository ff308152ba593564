package eu.solvator.utils.data.getter;

/**
 * Hands out a lazily provided value, usually a singleton that is set up later.
 */
public interface DataGetter<T> {
    T get();
}
