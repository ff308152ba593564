package eu.solvator.utils.listeners;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

/**
 * Action expand listener that lets the item expand and collapse; subclasses override what they
 * need.
 */
public class SimpleActionExpandListener implements MenuItemCompat.OnActionExpandListener {

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        return true;
    }
}
