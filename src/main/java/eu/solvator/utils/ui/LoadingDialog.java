package eu.solvator.utils.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog in the given theme; callers set the message, indeterminate state and
 * cancelability themselves.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }
}
