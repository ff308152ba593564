/*
 * Connects SetupPriceNotificationsActivity's four threshold EditText fields to views in a layout
 * and disconnects them again. The constructor finds each view by id and assigns it to the
 * activity's public field. unbind sets those fields to null and then drops the target.
 */
package eu.solvator.pubgtrading.app.dashboard.favorite;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.solvator.pubgtrading.app.R;

public class SetupPriceNotificationsActivity_ViewBinding<T extends SetupPriceNotificationsActivity> implements Unbinder {

    protected T target;

    public SetupPriceNotificationsActivity_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is missing from the source view or the view is of
        // another type; the quoted field name appears in that error.
        target.editTextPriceHigher = Utils.findRequiredViewAsType(source, R.id.editTextPriceHigher, "field 'editTextPriceHigher'", EditText.class);
        target.editTextPriceLower = Utils.findRequiredViewAsType(source, R.id.editTextPriceLower, "field 'editTextPriceLower'", EditText.class);
        target.editTextChangeHigher = Utils.findRequiredViewAsType(source, R.id.editTextChangeHigher, "field 'editTextChangeHigher'", EditText.class);
        target.editTextChangeLower = Utils.findRequiredViewAsType(source, R.id.editTextChangeLower, "field 'editTextChangeLower'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws, so unbinding can happen only once
        // per binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.editTextPriceHigher = null;
        target.editTextPriceLower = null;
        target.editTextChangeHigher = null;
        target.editTextChangeLower = null;

        this.target = null;
    }

}
