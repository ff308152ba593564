package eu.solvator.utils.ui.view.holder.loading;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.solvator.pubgtrading.app.R;

/**
 * An indeterminate progress bar in the middle of the content; touches still reach the content.
 */
public class DefaultLoadingHolder extends LoadingHolder {

    public DefaultLoadingHolder() {
    }

    @Override
    protected View onCreateLoadingView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.utils_loading_overlay, container, false);
    }
}
