/*
 * Finds an activity's public methods marked with BroadcastAction and calls them when a matching
 * local broadcast arrives. In onCreate it collects the handlers, builds one receiver and one
 * intent filter from their actions, and registers them. The resume and pause callbacks track
 * whether handlers without runWhenPaused may run, and onDestroy unregisters the receiver.
 */
package eu.solvator.pubgtrading.app.utils.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import eu.solvator.java.utils.StringUtils;
import eu.solvator.utils.ui.activity.modules.ActivityModule;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BroadcastHandler extends ActivityModule {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getMethods returns only public methods, including inherited ones, so private or
        // protected handlers are never found.
        for (Method method : getActivity().getClass().getMethods()) {
            BroadcastAction annotation = method.getAnnotation(BroadcastAction.class);
            // Annotations compare by value, so two methods with the same action and runWhenPaused
            // share a key, and only the last one found is kept.
            if (annotation != null) handlers.put(annotation, method);
        }

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (Map.Entry<BroadcastAction, Method> handler : handlers.entrySet())
                    if (StringUtils.areEqual(handler.getKey().action(), intent.getAction())
                            && (handler.getKey().runWhenPaused() || resumed))
                        try {
                            // Each handler must take exactly one Intent argument; otherwise invoke
                            // throws, and the error is only printed.
                            handler.getValue().invoke(getActivity(), intent);
                        } catch (Exception e) { e.printStackTrace(); }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        for (Map.Entry<BroadcastAction, Method> handler : handlers.entrySet()) {
            String action = handler.getKey().action();
            // Several handlers may share an action, so each action is added to the filter only
            // once.
            if (!intentFilter.hasAction(action)) intentFilter.addAction(action);
        }

        // The filter is fixed at creation, so actions outside it never reach this receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    private HashMap<BroadcastAction, Method> handlers = new HashMap<>();
    private BroadcastReceiver receiver;
    private boolean resumed = false;

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        // Cleared before the superclass pauses, so broadcasts received during the pause are
        // skipped by handlers without runWhenPaused.
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
