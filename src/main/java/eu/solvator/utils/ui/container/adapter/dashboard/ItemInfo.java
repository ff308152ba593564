package eu.solvator.utils.ui.container.adapter.dashboard;

import android.content.Context;

import eu.solvator.utils.ui.container.items.custom.CustomItem;

/**
 * One dashboard entry: the item it shows, where it stands and whether it is shown.
 */
public abstract class ItemInfo {

    private boolean enabled = true;

    /**
     * Items with a higher priority are shown first.
     */
    public int getPriority() {
        return 0;
    }

    protected abstract CustomItem createCustomItem(Context context);

    /**
     * Entries of the same view type recycle their views among themselves; by default each class
     * has its own.
     */
    public int getViewType() {
        return getClass().getName().hashCode();
    }

    /**
     * The key the enabled state of a saveable item is kept under.
     */
    public String getSaveName() {
        return getClass().getName();
    }

    public boolean isSaveable() {
        return false;
    }

    public boolean isEnabled() {
        return isSaveable() ? DashboardData.isEnabled(getSaveName()) : enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (isSaveable()) DashboardData.setEnabled(getSaveName(), enabled);
    }
}
