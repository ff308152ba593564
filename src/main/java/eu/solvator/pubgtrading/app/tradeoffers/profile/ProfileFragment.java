package eu.solvator.pubgtrading.app.tradeoffers.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.tradeoffers.details.intent.TradeOfferDetailsIntents;
import eu.solvator.pubgtrading.app.tradeoffers.launcher.TradeOfferLauncher;
import eu.solvator.pubgtrading.app.utils.NetworkJobs;
import eu.solvator.pubgtrading.app.utils.offers.TradeOffer;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferApi;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferRepository;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferSession;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferUrlCustomItem;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferUser;
import eu.solvator.utils.thread.job.network.ContextNetworkWork;
import eu.solvator.utils.ui.activity.fragment.LoadingFragment;
import eu.solvator.utils.ui.container.adapter.ArrayEditAdapter;
import eu.solvator.utils.ui.container.adapter.CustomItemAdapter;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.recycler.RecyclerBuilder;
import eu.solvator.utils.ui.container.recycler.utils.click.RecyclerItemClickListener;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;

/**
 * The signed-in user's profile inside MainActivity, like ProfileActivity for the own id: the user,
 * the trade URL item and the user's offers.
 */
public class ProfileFragment extends LoadingFragment {

    private CustomItemAdapter<CustomItem> adapter;

    private final BroadcastReceiver profileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("eu.solvator.pubgtrading.ACTION_SEND_TRADE_URL".equals(intent.getAction())) {
                // a ProfileActivity on top saves the URL itself
                if (isResumed())
                    SaveTradeOfferUrlDialogFragment.show(intent.getStringExtra("EXTRA_TRADE_URL"), getFragmentManager());
            } else {
                load();
            }
        }
    };

    public ProfileFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new CustomItemAdapter<>(getContext());

        IntentFilter intentFilter = new IntentFilter("eu.solvator.pubgtrading.ACTION_SEND_TRADE_URL");
        intentFilter.addAction("eu.solvator.pubgtrading.ACTION_PROFILE_UPDATE_CONTENT");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(profileReceiver, intentFilter);

        load();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return RecyclerBuilder.create()
                .showFloatingButton()
                .inflate(inflater, container, false)
                .setAdapter(adapter)
                .setItemClickListener(new RecyclerItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        CustomItem item = adapter.getItem(position);
                        if (item instanceof TradeOfferUser)
                            ProfileActionsDialog.show(getFragmentManager(), (TradeOfferUser) item);
                        else if (item instanceof TradeOffer)
                            TradeOfferDetailsIntents.start(getContext(), ((TradeOffer) item).getId());
                    }
                })
                .setFloatingButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TradeOfferLauncher.start(getContext(), String.valueOf(TradeOfferSession.getSteamId()));
                    }
                })
                .getBaseView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.activity_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            load();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(profileReceiver);
    }

    private void load() {
        NetworkJobs.fetchWithProgress(getHolder(), new ProfileLoader(getContext(), new WeakReference<>(this),
                String.valueOf(TradeOfferSession.getSteamId())));
    }

    private static class ProfileLoader extends ContextNetworkWork<Context, ProfileActivity.ProfileData> {

        private WeakReference<ProfileFragment> fragmentRef;
        private String userId;

        public ProfileLoader(Context context, WeakReference<ProfileFragment> fragmentRef, String userId) {
            super(context);
            this.fragmentRef = fragmentRef;
            this.userId = userId;
        }

        @Override
        public ProfileActivity.ProfileData doWork() throws IOException, JSONException {
            return new ProfileActivity.ProfileData(TradeOfferApi.fetchUserInfo(userId),
                    TradeOfferRepository.getUserOffers(userId));
        }

        @Override
        public void onResult(Context context, ProfileActivity.ProfileData result) {
            ProfileFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;
            // user, then the trade URL item, then the offers, as in ProfileActivity
            TradeOfferUrlCustomItem urlItem = new TradeOfferUrlCustomItem();
            urlItem.setUrl(result.getUser().getTradeUrl());
            fragment.adapter.edit().clear()
                    .add(result.getUser())
                    .add(urlItem)
                    .addAll(result.getOffers())
                    .apply(ArrayEditAdapter.CalculatingMode.NO_ANIMATIONS);
        }

        @Override
        public void onException(Context context, Throwable exception) {
            Toast.makeText(context, R.string.toast_tradeoffer_profile_loading_failed, Toast.LENGTH_LONG).show();
        }
    }
}
