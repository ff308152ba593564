package eu.solvator.utils.ui.view.holder.loading;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a loading view over a screen's content while at least one loading is running: every
 * showLoading needs its own hideLoading. The view is laid on top of a container by attach; the
 * count is kept while no view is attached. Call from the main thread.
 */
public abstract class LoadingHolder {

    private int loadingCount = 0;
    private View loadingView;

    public void showLoading() {
        loadingCount++;
        updateLoadingView();
    }

    public void hideLoading() {
        if (loadingCount > 0) loadingCount--;
        updateLoadingView();
    }

    public boolean isLoading() {
        return loadingCount > 0;
    }

    /**
     * Adds a new loading view as the top child of the container, taking it out of any container
     * it was attached to before.
     */
    public void attach(ViewGroup container) {
        if (loadingView != null && loadingView.getParent() instanceof ViewGroup)
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);

        loadingView = onCreateLoadingView(LayoutInflater.from(container.getContext()), container);
        container.addView(loadingView);
        updateLoadingView();
    }

    protected abstract View onCreateLoadingView(LayoutInflater inflater, ViewGroup container);

    private void updateLoadingView() {
        if (loadingView != null)
            loadingView.setVisibility(isLoading() ? View.VISIBLE : View.GONE);
    }

    /**
     * Creates a holder through its public no-arg constructor.
     */
    public static LoadingHolder create(Class<? extends LoadingHolder> holderClass) {
        try {
            return holderClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Cannot create loading holder " + holderClass.getName(), e);
        }
    }
}
