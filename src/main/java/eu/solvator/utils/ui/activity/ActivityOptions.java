package eu.solvator.utils.ui.activity;

/**
 * Passed by every activity to BaseActivity; it carries no settings of its own.
 */
public class ActivityOptions {

    public ActivityOptions() {
    }
}
