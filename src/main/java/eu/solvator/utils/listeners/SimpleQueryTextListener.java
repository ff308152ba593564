package eu.solvator.utils.listeners;

import android.support.v7.widget.SearchView;

/**
 * Query text listener that handles nothing; subclasses override what they need.
 */
public class SimpleQueryTextListener implements SearchView.OnQueryTextListener {

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
