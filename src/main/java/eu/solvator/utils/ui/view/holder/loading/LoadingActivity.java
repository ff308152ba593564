/*
 * Extends ModularActivity with a LoadingHolder whose class is chosen in the constructor,
 * DefaultLoadingHolder when none is given.
 */
package eu.solvator.utils.ui.view.holder.loading;

import android.view.ViewGroup;

import eu.solvator.utils.ui.activity.ActivityGraph;
import eu.solvator.utils.ui.activity.ActivityOptions;
import eu.solvator.utils.ui.activity.modular.ModularActivity;
import eu.solvator.utils.ui.activity.modules.ActivityModule;

/**
 * A modular activity with a loading holder laid over its content; the holder is attached again
 * after every setContentView.
 */
public class LoadingActivity extends ModularActivity {

    private final LoadingHolder holder;

    public LoadingActivity(ActivityGraph graph, ActivityOptions options, ActivityModule... modules) {
        this(DefaultLoadingHolder.class, graph, options, modules);
    }

    public LoadingActivity(Class<? extends LoadingHolder> holderClass, ActivityGraph graph,
                           ActivityOptions options, ActivityModule... modules) {
        super(graph, options, modules);
        // Built by reflection, so the holder class needs a public no-arg constructor. It is built
        // once and kept across content changes.
        holder = LoadingHolder.create(holderClass);
    }

    public LoadingHolder getHolder() {
        return holder;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // attach puts a new loading view on top of the content frame and keeps the holder's count,
        // so a loading shown before a setContentView stays visible after it.
        ViewGroup content = findViewById(android.R.id.content);
        if (content != null)
            holder.attach(content);
    }
}
