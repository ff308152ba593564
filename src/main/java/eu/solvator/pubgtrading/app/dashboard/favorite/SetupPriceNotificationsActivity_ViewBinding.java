package eu.solvator.pubgtrading.app.dashboard.favorite;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.solvator.pubgtrading.app.R;

/**
 * Binds the four limit fields of the target activity by view id; ButterKnife.bind in onCreate sets
 * these fields.
 */
public class SetupPriceNotificationsActivity_ViewBinding<T extends SetupPriceNotificationsActivity> implements Unbinder {

    protected T target;

    public SetupPriceNotificationsActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup is passed the field name so that a missing view or wrong type can be
        // reported by name.
        target.editTextPriceHigher = Utils.a(source, R.id.editTextPriceHigher, "field 'editTextPriceHigher'", EditText.class);
        target.editTextPriceLower = Utils.a(source, R.id.editTextPriceLower, "field 'editTextPriceLower'", EditText.class);
        target.editTextChangeHigher = Utils.a(source, R.id.editTextChangeHigher, "field 'editTextChangeHigher'", EditText.class);
        target.editTextChangeLower = Utils.a(source, R.id.editTextChangeLower, "field 'editTextChangeLower'", EditText.class);
    }

}
