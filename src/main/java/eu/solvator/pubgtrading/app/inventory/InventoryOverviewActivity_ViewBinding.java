/*
 * Connects the four view fields of InventoryOverviewActivity to the views in its layout and clears
 * them again. The constructor fills each field by id and type, and unbind nulls those fields
 * before dropping the target.
 */
package eu.solvator.pubgtrading.app.inventory;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.solvator.pubgtrading.app.R;

public class InventoryOverviewActivity_ViewBinding<T extends InventoryOverviewActivity> implements Unbinder {

    protected T target;

    /**
     * Each lookup requires the view to exist with the given type, or it fails and names the field
     * in its error.
     */
    public InventoryOverviewActivity_ViewBinding(T target, View view) {
        this.target = target;

        this.target.textViewValueHistory = Utils.findRequiredViewAsType(view, R.id.textViewValueHistory, "field 'textViewValueHistory'", TextView.class);
        this.target.textViewItemValue = Utils.findRequiredViewAsType(view, R.id.textViewItemValue, "field 'textViewItemValue'", TextView.class);
        this.target.textViewItemCount = Utils.findRequiredViewAsType(view, R.id.textViewItemCount, "field 'textViewItemCount'", TextView.class);
        this.target.cacheView = Utils.findRequiredViewAsType(view, R.id.cacheView, "field 'cacheView'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // The target is null only after a previous unbind, so calling unbind twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.textViewValueHistory = null;
        target.textViewItemValue = null;
        target.textViewItemCount = null;
        target.cacheView = null;

        this.target = null;
    }

}
