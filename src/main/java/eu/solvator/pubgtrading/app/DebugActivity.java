/*
 * Debug screen built on the shared debug activity base that adds no items of its own and reports
 * its create, start and resume times to the startup trace.
 */
package eu.solvator.pubgtrading.app;

import android.os.Bundle;

import com.google.firebase.perf.metrics.AppStartTrace;

import eu.solvator.utils.debug.BaseDebugActivity;
import eu.solvator.utils.ui.container.items.custom.CustomItem;

import java.util.List;

public class DebugActivity extends BaseDebugActivity {

    @Override
    protected void prepareDebugItems(List<CustomItem> items) {
        super.prepareDebugItems(items);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each lifecycle hook records its time before calling super, so the mark comes before the
        // base class work.
        AppStartTrace.setLauncherActivityOnCreateTime("eu.solvator.pubgtrading.app.DebugActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("eu.solvator.pubgtrading.app.DebugActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("eu.solvator.pubgtrading.app.DebugActivity");
        super.onStart();
    }
}
