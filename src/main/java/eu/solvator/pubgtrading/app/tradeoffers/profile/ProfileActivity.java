/*
 * Shows one user's profile as a list: the user first, then an editable trade URL item on the
 * user's own profile, then that user's trade offers. load disables the menu and runs a
 * ProfileLoader, which fetches user info and offers. onProfileLoaded rebuilds the adapter and
 * re-enables the menu, while a failure shows a toast and closes the screen. An unsaved trade URL
 * edit survives recreation through newUrl and is passed to the next loader. Broadcasts can open a
 * save dialog for a URL or trigger a fresh load.
 */
package eu.solvator.pubgtrading.app.tradeoffers.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.tradeoffers.details.intent.TradeOfferDetailsIntents;
import eu.solvator.pubgtrading.app.tradeoffers.launcher.TradeOfferLauncher;
import eu.solvator.pubgtrading.app.tradeoffers.profile.intents.ProfileIntent;
import eu.solvator.pubgtrading.app.utils.NetworkJobs;
import eu.solvator.pubgtrading.app.utils.broadcast.BroadcastAction;
import eu.solvator.pubgtrading.app.utils.broadcast.BroadcastHandler;
import eu.solvator.pubgtrading.app.utils.offers.TradeOffer;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferApi;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferRepository;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferSession;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferUrlCustomItem;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferUser;
import eu.solvator.utils.thread.job.network.ContextNetworkWork;
import eu.solvator.utils.ui.activity.ActivityGraph;
import eu.solvator.utils.ui.activity.ActivityOptions;
import eu.solvator.utils.ui.container.adapter.ArrayEditAdapter;
import eu.solvator.utils.ui.container.adapter.CustomItemAdapter;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.recycler.RecyclerBuilder;
import eu.solvator.utils.ui.container.recycler.utils.click.RecyclerItemClickListener;
import eu.solvator.utils.ui.view.holder.loading.LoadingActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class ProfileActivity extends LoadingActivity {

    /**
     * While false, onCreateOptionsMenu returns false, which hides refresh during a running load.
     */
    private boolean menuEnabled = true;
    /**
     * Filled by ProfileIntent.readArguments at the start of onCreate, before any load uses it.
     */
    public String userId;

    /**
     * Trade URL text kept across recreation. A null value means the URL item shows the trade URL
     * that came with the user info.
     */
    private String newUrl;

    private CustomItemAdapter<CustomItem> adapter;

    public ProfileActivity() {
        super(new ActivityGraph(),
                new ActivityOptions(),
                new BroadcastHandler());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("eu.solvator.pubgtrading.app.tradeoffers.profile.ProfileActivity");
        super.onCreate(savedInstanceState);
        ProfileIntent.readArguments(this);

        // The restored value is used by the first load(true), so an edit made before recreation is
        // shown again.
        if (savedInstanceState != null)
            newUrl = savedInstanceState.getString("NEW_URL");

        adapter = new CustomItemAdapter<>(this);

        RecyclerBuilder builder = RecyclerBuilder.create();

        // It is the user's own profile when userId equals the session id as a string. Only then is
        // the floating button shown.
        if (userId.equals(String.valueOf(TradeOfferSession.getSteamId())))
            builder.showFloatingButton();

        builder.on(this)
                .setAdapter(adapter)
                .setItemClickListener(new RecyclerItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        CustomItem item = adapter.getItem(position);
                        // A user row opens the actions dialog and an offer row opens its details.
                        // Clicks on the trade URL item are ignored here.
                        if (item instanceof TradeOfferUser)
                            ProfileActionsDialog.show(getSupportFragmentManager(), (TradeOfferUser) item);
                        else if (item instanceof TradeOffer)
                            TradeOfferDetailsIntents.start(ProfileActivity.this, ((TradeOffer) item).getId());
                    }
                })
                .setFloatingButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TradeOfferLauncher.start(ProfileActivity.this, null);
                    }
                });

        // Passing true keeps the restored newUrl for this first load.
        load(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!menuEnabled)
            return false;

        getMenuInflater().inflate(R.menu.activity_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            // A manual refresh passes false, which drops newUrl so the URL item shows the fetched
            // trade URL again.
            load(false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // On the own profile the trade URL item follows the user item
        if (adapter.getItemCount() > 1) {
            CustomItem item = adapter.getItem(1);
            if (item instanceof TradeOfferUrlCustomItem)
                bundle.putString("NEW_URL", ((TradeOfferUrlCustomItem) item).getUrl());
        } else
            bundle.putString("NEW_URL", newUrl);
    }

    @BroadcastAction(action = "eu.solvator.pubgtrading.ACTION_SEND_TRADE_URL")
    public void onBroadcastSendUrl(Intent intent) {
        String url = intent.getStringExtra("EXTRA_TRADE_URL");
        // Offers to save the trade URL carried in the broadcast extra.
        SaveTradeOfferUrlDialogFragment.show(url, getSupportFragmentManager());
    }

    @BroadcastAction(action = "eu.solvator.pubgtrading.ACTION_PROFILE_UPDATE_CONTENT", runWhenPaused = true)
    public void onBroadcastUpdateContent(Intent intent) {
        // Reloading with false discards any unsaved trade URL edit in favour of the fetched value.
        load(false);
    }

    private void load(boolean scanForUrl) {
        if (!scanForUrl)
            newUrl = null;

        setMenuEnabled(false);
        // The loader gets the userId and newUrl values as they are at this call.
        NetworkJobs.fetchWithProgress(getHolder(), new ProfileLoader(this, userId, newUrl));
    }

    /**
     * Bundles the two results of one fetch so the work can return them as a single object.
     */
    protected static class ProfileData {

        private TradeOfferUser user;
        private ArrayList<TradeOffer> offers;

        ProfileData(TradeOfferUser user, ArrayList<TradeOffer> offers) {
            this.user = user;
            this.offers = offers;
        }

        TradeOfferUser getUser() {
            return user;
        }

        ArrayList<TradeOffer> getOffers() {
            return offers;
        }
    }

    private static class ProfileLoader extends ContextNetworkWork {


        private String userId;

        private String newUrl;

        public ProfileLoader(ProfileActivity activity, String userId, String newUrl) {
            super(activity);
            this.userId = userId;
            this.newUrl = newUrl;
        }

        @Override
        public ProfileData doWork() throws IOException, JSONException {
            return fetchProfile();
        }

        public ProfileData fetchProfile() throws IOException, JSONException {
            // Fetches the user info first and then the offers. If either call throws, the whole
            // load fails.
            return new ProfileData(TradeOfferApi.fetchUserInfo(userId),
                    TradeOfferRepository.getUserOffers(userId));
        }

        @Override
        public void onResult(Context context, Object dataObject) {
            onProfileLoaded(((ProfileActivity) context),
                    (ProfileData) dataObject);
        }

        public void onProfileLoaded(ProfileActivity activity, ProfileData result) {
            // The list order is the user at index 0, the URL item at index 1 on the own profile,
            // then the offers. onSaveInstanceState relies on index 1.
            ArrayEditAdapter.Editor<CustomItem> editor = activity.adapter.edit().clear();
            editor.add(result.getUser());

            if (userId.equals(String.valueOf(TradeOfferSession.getSteamId()))) {
                TradeOfferUrlCustomItem urlItem = new TradeOfferUrlCustomItem();
                // With no kept edit, the URL item starts from the fetched trade URL. Otherwise it
                // shows the edit carried over by load(true).
                if (newUrl == null)
                    urlItem.setUrl(result.getUser().getTradeUrl());
                else
                    urlItem.setUrl(newUrl);

                editor.add(urlItem);
            }

            editor.addAll(result.getOffers())
                    .apply(ArrayEditAdapter.CalculatingMode.NO_ANIMATIONS);

            activity.setMenuEnabled(true);
        }

        @Override
        public void onException(Context context, Throwable exception) {
            onLoadFailed((ProfileActivity) context, exception);
        }

        public void onLoadFailed(ProfileActivity activity, Throwable exception) {
            // Any exception gives the same generic toast and closes the screen. Unlike a
            // successful load, this path does not re-enable the menu.
            Toast.makeText(activity, R.string.toast_tradeoffer_profile_loading_failed, Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }

    private void setMenuEnabled(boolean enabled) {
        // Rebuilding the menu makes onCreateOptionsMenu read the new flag.
        menuEnabled = enabled;
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("eu.solvator.pubgtrading.app.tradeoffers.profile.ProfileActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("eu.solvator.pubgtrading.app.tradeoffers.profile.ProfileActivity");
        super.onStart();
    }
}
