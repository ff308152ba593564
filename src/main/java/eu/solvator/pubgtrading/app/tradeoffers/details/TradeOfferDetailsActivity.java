/*
 * Shows one trade offer as a list: the poster's user row, an item card with offered and wanted
 * items, then the comments. loadDetails runs LoadDetailsTask through the loading holder. On
 * success the task refills the adapter, stores details and rebuilds the options menu, whose items
 * depend on whether the session's Steam id owns the offer. Menu actions open the comment, edit,
 * favorite, bump and remove flows, and the bump and remove results come back through
 * @DialogCallback methods. Local broadcasts keep the screen in sync: some reload the whole offer,
 * others only flip the bump or favorite flags when the offerId matches.
 */
package eu.solvator.pubgtrading.app.tradeoffers.details;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.TradeOfferComments;
import eu.solvator.pubgtrading.app.settings.SettingsData;
import eu.solvator.pubgtrading.app.tradeoffers.broadcast.BumpOffersReceiver;
import eu.solvator.pubgtrading.app.tradeoffers.comment.intent.TradeOfferCommentIntents;
import eu.solvator.pubgtrading.app.tradeoffers.details.intent.TradeOfferDetailsIntents;
import eu.solvator.pubgtrading.app.tradeoffers.edit.intents.TradeOfferEditIntents;
import eu.solvator.pubgtrading.app.tradeoffers.favorite.FavoriteDialog;
import eu.solvator.pubgtrading.app.tradeoffers.profile.ProfileActionsDialog;
import eu.solvator.pubgtrading.app.utils.NetworkJobs;
import eu.solvator.pubgtrading.app.utils.broadcast.BroadcastAction;
import eu.solvator.pubgtrading.app.utils.broadcast.BroadcastHandler;
import eu.solvator.pubgtrading.app.utils.dialog.DialogCallback;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferComment;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferDetails;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferRepository;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferSession;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferUser;
import eu.solvator.pubgtrading.app.utils.wrapper.InventoryItem;
import eu.solvator.utils.HtmlFormatter;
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
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class TradeOfferDetailsActivity extends LoadingActivity {

    /**
     * Set by TradeOfferDetailsIntents.readExtras in onCreate and replaced in onNewIntent. Every
     * reload, dialog and broadcast check uses it.
     */
    public String offerId;
    private CustomItemAdapter<CustomItem> adapter;
    /**
     * Null until the first load succeeds. Until then onPrepareOptionsMenu returns false, so no
     * menu is shown.
     */
    private TradeOfferDetails details;
    /**
     * Cleared once this offer is removed. The ACTION_PROFILE_UPDATE_CONTENT broadcast this
     * activity sends itself then does not reload an offer that no longer exists.
     */
    private boolean contentUpdatesEnabled = true;

    public TradeOfferDetailsActivity() {
        super(new ActivityGraph(), new ActivityOptions(), new BroadcastHandler());
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Records the create time for the Firebase Performance app start trace. onStart and
        // onResume record their own times the same way.
        AppStartTrace.setLauncherActivityOnCreateTime("eu.solvator.pubgtrading.app.tradeoffers.details.TradeOfferDetailsActivity");
        super.onCreate(savedInstanceState);
        // Must run before loadDetails, which reads offerId.
        TradeOfferDetailsIntents.readExtras(this);
        adapter = new CustomItemAdapter<>(this);
        // Only taps on the user row do anything; they open the profile actions dialog. Taps on the
        // item card or on comments are ignored here.
        RecyclerBuilder.create().on(this).setAdapter(adapter).setItemClickListener(new RecyclerItemClickListener() {
            @Override public void onClick(View view, int position) {
                CustomItem item = adapter.getItem(position);
                if (item instanceof TradeOfferUser) {
                    ProfileActionsDialog.show(getSupportFragmentManager(), (TradeOfferUser) item);
                }
            }
        });
        loadDetails();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_tradeoffer_details, menu);
        return true;
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        if (details != null) {
            // The owner check compares the offer's user id with the session Steam id turned into a
            // string. Owners see bump only while the offer reports it as available, and never see
            // the favorite star.
            if (details.getUser().getId().equals(String.valueOf(TradeOfferSession.getSteamId()))) {
                menu.findItem(R.id.bump).setVisible(details.getTradeOffer().isBumpAvailable());
                menu.findItem(R.id.favorite).setVisible(false);
            } else {
                // Other users lose bump, edit and remove. The star is filled when the offer is a
                // favorite and outlined otherwise.
                menu.findItem(R.id.bump).setVisible(false);
                menu.findItem(R.id.edit).setVisible(false);
                menu.findItem(R.id.remove).setVisible(false);
                if (details.isFavorite()) {
                    menu.findItem(R.id.favorite).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_star_white_24dp));
                } else {
                    menu.findItem(R.id.favorite).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_star_border_white_24dp));
                }
            }
            // Logged-out viewers can neither comment nor favorite, whoever owns the offer.
            if (!TradeOfferSession.isLoggedIn()) {
                menu.findItem(R.id.comment).setVisible(false);
                menu.findItem(R.id.favorite).setVisible(false);
            }
            return true;
        }
        return false;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Comment and edit receive the loaded details, while bump, favorite and remove receive
        // only offerId.
        if (id == R.id.comment) {
            TradeOfferCommentIntents.start(this, details);
        } else if (id == R.id.bump) {
            TradeOfferBumpDialog.showDialog(getSupportFragmentManager(), offerId);
        } else if (id == R.id.favorite) {
            FavoriteDialog.show(getSupportFragmentManager(), offerId, details.isFavorite());
        } else if (id == R.id.edit) {
            TradeOfferEditIntents.start(this, details);
        } else if (id == R.id.remove) {
            // Removal asks for confirmation first, and only "yes" starts TradeOfferRemoveDialog.
            // onTradeOfferRemoved is the callback tagged for that dialog's result.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.tradeoffers_dialog_remove_offer_title)
                    .setMessage(R.string.tradeoffers_dialog_remove_offer_message)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            TradeOfferRemoveDialog.showDialog(getSupportFragmentManager(), offerId);
                        }
                    }).setNegativeButton(android.R.string.no, null).show();
        } else if (id == R.id.refresh) {
            loadDetails();
        }
        // Every item, handled here or not, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When this activity is reused for another offer, it swaps offerId and reloads. An intent
        // with no extras leaves the current offer on screen.
        if (intent.getExtras() != null) {
            offerId = intent.getExtras().getString("MANAGER_EXTRA_0");
            loadDetails();
        }
    }

    @BroadcastAction(action = "eu.solvator.pubgtrading.ACTION_SHOW_DIALOG")
    public void onBroadcastShowDialog(Intent intent) {
        InventoryItem inventoryItem = (InventoryItem) intent.getSerializableExtra("INVENTORY_ITEM");
        if (inventoryItem != null) {
            TradeOfferDetailsDialog.showDialog(getSupportFragmentManager(), inventoryItem);
        }
    }

    @BroadcastAction(action = "eu.solvator.pubgtrading.ACTION_PROFILE_UPDATE_CONTENT", runWhenPaused = true)
    public void onBroadcastProfileUpdateContent(Intent intent) {
        if (contentUpdatesEnabled) {
            loadDetails();
        }
    }

    @BroadcastAction(action = "eu.solvator.pubgtrading.ACTION_DETAILS_UPDATE_CONTENT", runWhenPaused = true)
    public void onBroadcastUpdateContent(Intent intent) {
        if (contentUpdatesEnabled) {
            loadDetails();
        }
    }

    @BroadcastAction(action = "eu.solvator.pubgtrading.ACTION_TRADEOFFER_BUMP", runWhenPaused = true)
    public void onBroadcastTradeOfferBump(Intent intent) {
        if (offerId.equals(intent.getStringExtra("EXTRA_TRADEOFFER_ID"))) {
            details.getTradeOffer().setBumpAvailable(false);
            supportInvalidateOptionsMenu();
        }
    }

    @BroadcastAction(action = "eu.solvator.pubgtrading.ACTION_TRADEOFFER_FAVORITE_ADDED", runWhenPaused = true)
    public void onBroadcastFavoriteTradeOfferAdded(Intent intent) {
        if (offerId.equals(intent.getStringExtra("EXTRA_TRADEOFFER_ID"))) {
            details.setFavorite(true);
            supportInvalidateOptionsMenu();
        }
    }

    @BroadcastAction(action = "eu.solvator.pubgtrading.ACTION_TRADEOFFER_FAVORITE_REMOVED", runWhenPaused = true)
    public void onBroadcastFavoriteTradeOfferRemoved(Intent intent) {
        if (offerId.equals(intent.getStringExtra("EXTRA_TRADEOFFER_ID"))) {
            details.setFavorite(false);
            supportInvalidateOptionsMenu();
        }
    }

    @DialogCallback(dialogClass = TradeOfferRemoveDialog.class)
    public void onTradeOfferRemoved(Object result) {
        if (result == Boolean.TRUE) {
            // Order matters: updates are turned off before the broadcast so this activity's own
            // handler skips the reload, and finish comes last.
            contentUpdatesEnabled = false;
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("eu.solvator.pubgtrading.ACTION_PROFILE_UPDATE_CONTENT"));
            finish();
        }
    }

    @DialogCallback(dialogClass = TradeOfferBumpDialog.class)
    public void onTradeOfferBumped(Object result) {
        if (result == Boolean.TRUE) {
            // The reminder is scheduled only when the user has turned on bump notifications in
            // settings.
            if (SettingsData.getter.get().isNotifyBumpOffers()) {
                AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
                Intent notificationIntent = new Intent(this, BumpOffersReceiver.class);
                // Request code 0 with FLAG_UPDATE_CURRENT gives one PendingIntent for
                // BumpOffersReceiver. A later bump therefore replaces the earlier alarm instead of
                // adding a second one.
                PendingIntent notificationPendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // The alarm is set four hours after the bump, for example 12:00 gives 16:00. RTC
                // does not wake a sleeping device.
                long when = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(4);
                manager.set(AlarmManager.RTC, when, notificationPendingIntent);
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("eu.solvator.pubgtrading.ACTION_TRADEOFFER_BUMP")
                    .putExtra("EXTRA_TRADEOFFER_ID", offerId));
        }
    }

    private void loadDetails() {
        // The holder shows progress while the task runs, and each load replaces the whole list.
        NetworkJobs.fetchWithProgress(getHolder(), new LoadDetailsTask(this, offerId));
    }

    /**
     * The class is static and gets the activity through ContextNetworkWork, so it holds no
     * implicit outer reference. onResult and onException receive the activity as a parameter.
     */
    private static class LoadDetailsTask extends ContextNetworkWork<TradeOfferDetailsActivity, TradeOfferDetails> {
        private String offerId;

        public LoadDetailsTask(TradeOfferDetailsActivity activity, String offerId) {
            super(activity);
            this.offerId = offerId;
        }

        @Override public TradeOfferDetails doWork() throws IOException, JSONException {

            return TradeOfferRepository.getOfferDetails(offerId);
        }

        @Override public void onResult(TradeOfferDetailsActivity activity, TradeOfferDetails details) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On Android M and newer, clears the notifications keyed to this offer's comments,
                // because those comments are now on screen.
                HtmlFormatter.cancelNotifications(activity, TradeOfferComments.commentKeyFor(details.getTradeOffer().getId()));
            }
            // The list order is fixed: user first, item card second, then the comments. clear
            // drops everything from the previous load.
            ArrayEditAdapter.Editor editor = activity.adapter.edit().clear().add(details.getUser()).add(details.getCustomItem());
            ArrayList<TradeOfferComment> comments = details.getComments();
            // A null comment list leaves only the two cards.
            if (comments != null) {
                editor.addAll(comments);
            }
            editor.apply(ArrayEditAdapter.CalculatingMode.NO_ANIMATIONS);
            // details is stored before the invalidate, so the onPrepareOptionsMenu call it
            // triggers sees the new data.
            activity.details = details;
            activity.supportInvalidateOptionsMenu();
            // Broadcasts ACTION_TRADEOFFER_READ with no extras, so receivers learn only that an
            // offer was read, not which one.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("eu.solvator.pubgtrading.ACTION_TRADEOFFER_READ"));
        }

        @Override public void onException(TradeOfferDetailsActivity activity, Throwable e) {
            // Any load failure closes the screen, including a reload after an earlier success.
            Toast.makeText(activity, R.string.toast_tradeofferdetails_loading_failed, Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }

    @Override protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("eu.solvator.pubgtrading.app.tradeoffers.details.TradeOfferDetailsActivity");
        super.onResume();
    }

    @Override protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("eu.solvator.pubgtrading.app.tradeoffers.details.TradeOfferDetailsActivity");
        super.onStart();
    }
}
