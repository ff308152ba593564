/*
 * Application entry point that wires up the app's shared services at process start. When UtilsBase
 * reports no active profile, it records the instance, configures analytics and crash handling,
 * then hands UtilsBase a profile whose runnable registers broadcast links and initializes
 * preferences, settings, dashboard data, the job runner, database access, currency formatting,
 * trade offer sessions and periodic refresh. Other classes reach the application through
 * getInstance and the static analytics field.
 */
package eu.solvator.pubgtrading.app;

import android.app.Application;
import android.os.Bundle;
import android.provider.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;

import eu.solvator.pubgtrading.app.dashboard.comment.NewCommentsDashboardProvider;
import eu.solvator.pubgtrading.app.dashboard.favorite.FavoriteItemsAdapter;
import eu.solvator.pubgtrading.app.dashboard.favorite.FavoriteItemsRefreshService;
import eu.solvator.pubgtrading.app.settings.SettingsData;
import eu.solvator.pubgtrading.app.utils.CurrencyFormat;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferSession;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketItem;
import eu.solvator.pubgtrading.processor.IntentExtraNotFoundException;
import eu.solvator.utils.BundleBuilder;
import eu.solvator.utils.UtilsBase;
import eu.solvator.utils.broadcast.BroadcastsConnector;
import eu.solvator.utils.data.database.DatabaseChangeNotifier;
import eu.solvator.utils.data.database.singleton.DaoGetterFactory;
import eu.solvator.utils.thread.job.JobRunner;
import eu.solvator.utils.timing.TimingManager;
import eu.solvator.utils.ui.container.adapter.dashboard.DashboardData;

public class AppInit extends Application {

    public static FirebaseAnalytics analytics;

    private static AppInit instance;

    public static AppInit getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (UtilsBase.getActiveProfile() == null) {
            // instance is assigned before the initializer is built because the runnable passes it
            // to every init call.
            instance = this;

            analytics = FirebaseAnalytics.getInstance(this);
            // Analytics collection is turned off when the system setting firebase.test.lab reads
            // "true"; any other value, or no value, leaves it on.
            analytics.setAnalyticsCollectionEnabled(!"true".equals(Settings.System.getString(
                    getContentResolver(), "firebase.test.lab")));

            // The previous default handler is captured before being replaced so that other crashes
            // still reach it.
            final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    // A crash whose direct cause is an IntentExtraNotFoundException ends the
                    // process with status 0 instead of going through the normal crash path; only
                    // the immediate cause is checked, not deeper ones.
                    if (throwable.getCause() instanceof IntentExtraNotFoundException) {
                        System.exit(0);
                    } else {
                        defaultHandler.uncaughtException(thread, throwable);
                    }
                }
            });

            UtilsBase.initialize(instance, new UtilsBase.ProcessProfile(getPackageName(), UtilsBase.InitType.INIT_NORMAL_MODE, new Runnable() {
                @Override
                public void run() {
                    registerBroadcasts();
                    AppData.init(instance);
                    SettingsData.init(instance);
                    DashboardData.init(instance);

                    JobRunner.init(instance);

                    DaoGetterFactory.init(new AppDatabase(instance));

                    CurrencyFormat.register(instance);

                    TradeOfferSession.initialize(instance);

                    // SettingsData must already be initialized here because its refresh network
                    // type is read to configure the timing manager.
                    TimingManager.init(instance, SettingsData.getter.get().getRefreshNetworkType(), FavoriteItemsRefreshService.class);
                    FavoriteItemsRefreshService.register(instance);

                }
            }));
        }
    }

    /**
     * Links MarketItem database change broadcasts to a local reload of the favorite items
     * dashboard adapter, and trade-offer-read broadcasts to a reload of the new comments item; the
     * class to reload travels in the bundle under the reload-class key.
     */
    private void registerBroadcasts() {
        Bundle data = new BundleBuilder()
                .putSerializable("DashboardAdapter.CLASS_OF_ITEM_TO_RELOAD", FavoriteItemsAdapter.class)
                .build();
        // One connection per action reported for MarketItem, all sharing the same bundle and group
        // name.
        for (String action : DatabaseChangeNotifier.getBroadcastActions(MarketItem.class))
            BroadcastsConnector.connect(action, new BroadcastsConnector.Connection(BroadcastsConnector.BroadcastTargetingType.LOCAL, "DashboardAdapter.RELOAD_ITEM", data, "RELOAD_FAVORITE_ITEMS_GETTER_GROUP"));

        BroadcastsConnector.connect("eu.solvator.pubgtrading.ACTION_TRADEOFFER_READ",
                new BroadcastsConnector.Connection(BroadcastsConnector.BroadcastTargetingType.LOCAL, "DashboardAdapter.RELOAD_ITEM",
                        new BundleBuilder()
                                .putSerializable("DashboardAdapter.CLASS_OF_ITEM_TO_RELOAD", NewCommentsDashboardProvider.class)
                                .build()));
    }
}
