/*
 * Creates a DashboardAdapter in onCreate, binds it to a RecyclerBuilder list in onCreateView and
 * releases its broadcast receiver in onDestroy.
 */
package eu.solvator.utils.ui.container.adapter.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.solvator.utils.ui.container.recycler.RecyclerBuilder;

/**
 * A list of the items of the given providers.
 */
public class DashboardFragment extends Fragment {

    private final ItemsGetter[] providers;
    private DashboardAdapter adapter;

    public DashboardFragment(ItemsGetter... providers) {
        this.providers = providers;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than per view, so recreating the view reuses the adapter and its
        // loaded items.
        adapter = new DashboardAdapter(getContext(), providers);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerBuilder.RecyclerConfig config = RecyclerBuilder.create()
                .inflate(inflater, container, false)
                .setAdapter(adapter);
        // Attaches the swipe handling to the newly inflated RecyclerView; each new view needs its
        // own attach.
        adapter.attachTo(config.getRecyclerView());
        return config.getBaseView();
    }

    @Override
    public void onDestroy() {
        adapter.release();
        super.onDestroy();
    }
}
