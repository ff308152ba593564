/*
 * Wraps a single Bundle that each putSerializable call adds to; build returns that same Bundle, so
 * later puts still change it.
 */
package eu.solvator.utils;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Fluent builder of a Bundle.
 */
public class BundleBuilder {

    private final Bundle bundle = new Bundle();

    public BundleBuilder() {
    }

    public BundleBuilder putSerializable(String key, Serializable value) {
        bundle.putSerializable(key, value);
        return this;
    }

    public Bundle build() {
        return bundle;
    }
}
