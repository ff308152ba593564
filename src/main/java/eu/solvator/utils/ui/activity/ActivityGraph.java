package eu.solvator.utils.ui.activity;

/**
 * Passed by every modular and loading activity to its base; it carries no settings of its own.
 */
public class ActivityGraph {

    public ActivityGraph() {
    }
}
