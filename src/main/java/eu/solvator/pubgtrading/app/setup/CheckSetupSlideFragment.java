/*
 * Setup slide that checks network access and then whether the trading server's login page answers
 * as expected. It blocks moving on until that second check passes. checkNetwork does the network
 * check on the UI thread and, when a network exists, starts SteamApiCheckTask in the background.
 * The task answers by local broadcast, and apiReceiver uses it to update the views and set apiOk.
 * The checking flag is shared by both receivers: it stops connectivity broadcasts from restarting
 * a running check and picks the error message. Receivers are registered in onAttach and removed
 * either on success or in onDetach.
 */
package eu.solvator.pubgtrading.app.setup;

import agency.tango.materialintroscreen.SlideFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.solvator.pubgtrading.app.AppInit;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.utils.NetworkJobs;
import eu.solvator.pubgtrading.app.utils.wrapper.SteamHttp;
import eu.solvator.utils.NetworkManager;
import eu.solvator.utils.thread.job.network.ContextNetworkWork;

import java.io.IOException;

public class CheckSetupSlideFragment extends SlideFragment {

    /**
     * The task's result broadcast and apiReceiver's filter both use this action name.
     */
    protected static String BROADCAST_ACTION_CHECK2_COMPLETED
            = "CheckSetupSlideFragment.BROADCAST_ACTION_CHECK2_COMPLETED";

    private View view;
    private TextView hintView;
    private TextView check1;
    private TextView check2;
    /**
     * True from the start of checkNetwork until a result is shown.
     */
    private boolean checking = false;
    /**
     * Set only by a successful API check and never reset. It gates canMoveFurther and decides
     * whether onDetach still has receivers to remove.
     */
    private boolean apiOk = false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setup_fragment_check, container, false);

        check1 = view.findViewById(R.id.textViewCheck1);
        check2 = view.findViewById(R.id.textViewCheck2);
        hintView = view.findViewById(R.id.textViewHint);

        // The check starts again each time the view is created.
        checkNetwork();

        return view;
    }

    @Override
    public int backgroundColor() {
        return R.color.setupColor3;
    }

    @Override
    public int buttonsColor() {
        return R.color.setupColorButtons3;
    }

    @Override
    public boolean canMoveFurther() {
        return apiOk;
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        // While a check runs, the user gets "please wait"; otherwise the failure message.
        return !checking ? getString(R.string.setup_check_failed)
                : getString(R.string.setup_check_please_wait);
    }

    protected static String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any connectivity change while idle restarts the whole check, so regaining a network
            // after a failure retries on its own.
            if (!checking && CONNECTIVITY_ACTION.equals(intent.getAction()))
                checkNetwork();
        }
    };

    private BroadcastReceiver apiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BROADCAST_ACTION_CHECK2_COMPLETED.equals(intent.getAction())) {
                // A missing extra counts as failure.
                final boolean success = intent.getBooleanExtra("API_STATUS", false);
                view.findViewById(R.id.progressCheck2).setVisibility(View.GONE);
                view.findViewById(success ? R.id.imageViewCheckSuccess2 : R.id.imageViewCheckError2).setVisibility(View.VISIBLE);
                if (success) {
                    check2.setText(R.string.setup_steam_api_available);
                    hintView.setText(R.string.setup_requirements_checked_successfully);
                    hintView.setVisibility(View.VISIBLE);
                    apiOk = true;
                    // After success both receivers are removed here, so later connectivity changes
                    // no longer restart the check. An IllegalArgumentException for a receiver that
                    // is already unregistered is ignored.
                    try {
                        LocalBroadcastManager.getInstance(AppInit.getInstance()).unregisterReceiver(apiReceiver);
                    } catch (IllegalArgumentException ignored) {
                    }
                    try {
                        AppInit.getInstance().unregisterReceiver(networkReceiver);
                    } catch (IllegalArgumentException ignored) {
                    }
                } else {
                    check2.setText(R.string.setup_steam_api_not_available);
                    hintView.setText(R.string.setup_steam_api_not_available_explanation);
                    hintView.setVisibility(View.VISIBLE);
                }
                // Cleared for both outcomes, so a later connectivity change can retry and the
                // failure message is shown.
                checking = false;
            }
        }
    };

    /**
     * Static, so it holds no reference to the fragment and talks to it only through the broadcast.
     */
    private static class SteamApiCheckTask extends ContextNetworkWork {

        public SteamApiCheckTask(Context context) {
            super(context);
        }

        @Override
        public void onResult(Context context, Object result) {
            handleResult(context, (Boolean) result);
        }

        @Override
        public Object doWork() throws IOException {

            return doInBackground();
        }

        public Boolean doInBackground() throws IOException {
            // Loads the login page and counts the API as available only when the body contains a
            // fixed sign-in image address. A null body gives false.
            String body = SteamHttp.connect("https://trading-api.example/api/2/offers/login.php")
                    .execute().body();
            return body != null && body.contains("https://steamcommunity-a.akamaihd.net/public/images/signinthroughsteam/sits_landing.png");
        }

        public void handleResult(Context context, Boolean result) {
            // Runs the base result handling before broadcasting the result.
            super.onResult(context, result);
            LocalBroadcastManager.getInstance(context).
                    sendBroadcast(new Intent(BROADCAST_ACTION_CHECK2_COMPLETED).
                            putExtra("API_STATUS", result));
        }

        @Override
        public void onException(Context context, Throwable e) {
            // Errors are reported as a failed status, so the UI does not stay in the checking
            // state.
            super.onException(context, e);
            LocalBroadcastManager.getInstance(context).
                    sendBroadcast(new Intent(BROADCAST_ACTION_CHECK2_COMPLETED).
                            putExtra("API_STATUS", false));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The filter also admits a second action, which apiReceiver ignores because it compares
        // the action name.
        IntentFilter intentFilter = new IntentFilter("eu.solvator.pubgtrading.ACTION_UPDATE_CONTENT");
        intentFilter.addAction(BROADCAST_ACTION_CHECK2_COMPLETED);
        // Both receivers are registered on the application context, so they must be unregistered
        // through that same context and manager.
        LocalBroadcastManager.getInstance(AppInit.getInstance()).registerReceiver(apiReceiver, intentFilter);

        AppInit.getInstance().registerReceiver(networkReceiver, new IntentFilter(CONNECTIVITY_ACTION));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // receivers are already unregistered once the API check succeeded
        if (!apiOk) {
            // Runs only when the check did not succeed, because success already removed both
            // receivers.
            LocalBroadcastManager.getInstance(AppInit.getInstance()).unregisterReceiver(apiReceiver);
            AppInit.getInstance().unregisterReceiver(networkReceiver);
        }
    }

    private void checkNetwork() {
        checking = true;
        resetViews();
        final boolean hasNetwork = NetworkManager.isAvailable(NetworkManager.NetworkType.ANY);
        view.findViewById(hasNetwork ? R.id.imageViewCheckSuccess1 : R.id.imageViewCheckError1).setVisibility(View.VISIBLE);
        if (hasNetwork) {
            check1.setText(R.string.setup_network_available);
            // The job sends its result with the fragment's context; the answer comes back through
            // apiReceiver.
            NetworkJobs.fetch(new SteamApiCheckTask(getContext()));
        } else {
            // The API row is hidden because that check cannot run without a network. checking is
            // cleared here since no task was started.
            view.findViewById(R.id.layoutCheck2).setVisibility(View.GONE);
            hintView.setText(R.string.setup_network_not_available_explanation);
            hintView.setVisibility(View.VISIBLE);
            check1.setText(R.string.setup_network_not_available);
            checking = false;
        }
    }

    /**
     * Returns both rows to their in-progress state and hides every success and error icon, so only
     * the icon chosen by the next result shows.
     */
    private void resetViews() {
        hintView.setVisibility(View.GONE);
        hintView.setText(null);
        check1.setText(R.string.setup_network_checking);
        check2.setText(R.string.setup_steam_api_checking);
        view.findViewById(R.id.layoutCheck1).setVisibility(View.VISIBLE);
        view.findViewById(R.id.layoutCheck2).setVisibility(View.VISIBLE);
        view.findViewById(R.id.progressCheck2).setVisibility(View.VISIBLE);
        view.findViewById(R.id.imageViewCheckSuccess1).setVisibility(View.GONE);
        view.findViewById(R.id.imageViewCheckError1).setVisibility(View.GONE);
        view.findViewById(R.id.imageViewCheckSuccess2).setVisibility(View.GONE);
        view.findViewById(R.id.imageViewCheckError2).setVisibility(View.GONE);
    }
}
