/*
 * Debug screen that collects items from the prepareDebugItems hook after base activity setup, adds
 * them to a custom item adapter and attaches that adapter through RecyclerBuilder.
 */
package eu.solvator.utils.debug;

import android.os.Bundle;

import eu.solvator.utils.ui.activity.ActivityOptions;
import eu.solvator.utils.ui.activity.base.BaseActivity;
import eu.solvator.utils.ui.container.adapter.CustomItemAdapter;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.recycler.RecyclerBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the items a subclass puts in prepareDebugItems as a list.
 */
public class BaseDebugActivity extends BaseActivity {

    /**
     * This is the only constructor, so the options are always the default ActivityOptions.
     */
    public BaseDebugActivity() {
        super(new ActivityOptions());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<CustomItem> items = new ArrayList<>();
        // Items are gathered again on every onCreate, so a recreated activity asks the subclass
        // afresh.
        prepareDebugItems(items);

        CustomItemAdapter<CustomItem> adapter = new CustomItemAdapter<>(this);
        // All items go in through one edit, which is applied before the adapter is attached.
        adapter.edit().addAll(items).apply();
        RecyclerBuilder.create().on(this).setAdapter(adapter);
    }

    /**
     * Adds the items to show; this base adds none.
     */
    protected void prepareDebugItems(List<CustomItem> items) {
    }
}
