package eu.solvator.utils.ui.container.items.custom;

import android.view.ViewGroup;

import java.io.Serializable;

/**
 * Puts a view around an item's view; returns the holder of the new outer view.
 */
public abstract class CustomItemWrapper implements Serializable {

    public abstract CustomItem.ViewHolder wrap(CustomItem.ViewHolder inner, ViewGroup parent);
}
