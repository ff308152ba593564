package eu.solvator.utils.ui.activity.modules;

import android.app.Activity;
import android.os.Bundle;

/**
 * A part of an activity's behaviour that follows the activity's lifecycle. A ModularActivity
 * attaches its modules and passes create, resume, pause and destroy on through the dispatch
 * methods.
 */
public abstract class ActivityModule {

    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void dispatchCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState);
    }

    public void dispatchResume() {
        onResume();
    }

    public void dispatchPause() {
        onPause();
    }

    public void dispatchDestroy() {
        onDestroy();
    }

    protected void onCreate(Bundle savedInstanceState) {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onDestroy() {
    }
}
