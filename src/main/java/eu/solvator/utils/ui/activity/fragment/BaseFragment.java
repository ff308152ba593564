/*
 * Builds each fragment view as a FrameLayout holding the subclass content, with the loading holder
 * attached after it; the holder is created once per fragment instance, a DefaultLoadingHolder
 * unless a subclass passes another class.
 */
package eu.solvator.utils.ui.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import eu.solvator.utils.ui.view.holder.loading.DefaultLoadingHolder;
import eu.solvator.utils.ui.view.holder.loading.LoadingHolder;

/**
 * A fragment whose view is the one built by onCreateContentView, with the fragment's loading
 * holder laid over it.
 */
public class BaseFragment extends Fragment {

    private final LoadingHolder holder;

    public BaseFragment() {
        this(DefaultLoadingHolder.class);
    }

    protected BaseFragment(Class<? extends LoadingHolder> holderClass) {
        holder = LoadingHolder.create(holderClass);
    }

    public LoadingHolder getHolder() {
        return holder;
    }

    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        View content = onCreateContentView(inflater, layout, savedInstanceState);
        // With no content the fragment has no view and the holder is not attached.
        if (content == null) return null;

        layout.addView(content);
        // Called after addView, so the content is already in the layout when the holder is
        // attached.
        holder.attach(layout);
        return layout;
    }
}
