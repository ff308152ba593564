/*
 * Forwards lifecycle events to its modules in array order; modules are attached in the
 * constructor, before any lifecycle call, so getActivity works in every module callback.
 */
package eu.solvator.utils.ui.activity.modular;

import android.os.Bundle;

import eu.solvator.utils.ui.activity.ActivityGraph;
import eu.solvator.utils.ui.activity.ActivityOptions;
import eu.solvator.utils.ui.activity.base.BaseActivity;
import eu.solvator.utils.ui.activity.modules.ActivityModule;

/**
 * An activity that passes its lifecycle on to its modules: create after the activity's own base
 * creation, then resume, pause and destroy.
 */
public class ModularActivity extends BaseActivity {

    private final ActivityModule[] modules;

    public ModularActivity(ActivityGraph graph, ActivityOptions options, ActivityModule... modules) {
        super(options);
        this.modules = modules;
        for (ActivityModule module : modules)
            module.attach(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Modules are created and resumed after the activity's own step, so they see an already
        // created or resumed activity.
        for (ActivityModule module : modules)
            module.dispatchCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ActivityModule module : modules)
            module.dispatchResume();
    }

    @Override
    protected void onPause() {
        // Pause and destroy reach the modules before the activity's own teardown runs.
        for (ActivityModule module : modules)
            module.dispatchPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (ActivityModule module : modules)
            module.dispatchDestroy();
        super.onDestroy();
    }
}
