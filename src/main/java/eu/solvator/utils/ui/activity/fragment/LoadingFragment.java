package eu.solvator.utils.ui.activity.fragment;

import eu.solvator.utils.ui.view.holder.loading.LoadingHolder;

/**
 * A BaseFragment whose loading holder is of the given class.
 */
public class LoadingFragment extends BaseFragment {

    public LoadingFragment() {
        super();
    }

    public LoadingFragment(Class<? extends LoadingHolder> holderClass) {
        super(holderClass);
    }
}
