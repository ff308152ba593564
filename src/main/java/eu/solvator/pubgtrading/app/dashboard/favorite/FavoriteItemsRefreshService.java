/*
 * Refreshes every stored favourite market item in the background and posts price notifications
 * when an item's thresholds are crossed. The timing annotation gives a one-day repeat, and
 * RefreshServiceModifier sets the interval from the current settings. onStartCommand reads all
 * items on a database job. A network job then refreshes each item's details and price, checks its
 * notification rules, and saves all items in one batch update, holding back change broadcasts
 * until the end. The static reloadReceiver, registered by register, enables the timed service only
 * while at least one item is stored.
 */
package eu.solvator.pubgtrading.app.dashboard.favorite;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import com.j256.ormlite.dao.Dao;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.market.MarketListingActivity;
import eu.solvator.pubgtrading.app.settings.SettingsData;
import eu.solvator.pubgtrading.app.utils.CurrencyFormat;
import eu.solvator.pubgtrading.app.utils.dialog.Placeholder;
import eu.solvator.pubgtrading.app.utils.wrapper.Market;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketGraphPoint;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketItem;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketNotifications;
import eu.solvator.utils.HtmlFormatter;
import eu.solvator.utils.data.database.DatabaseChangeNotifier;
import eu.solvator.utils.data.database.DatabaseObjectDao;
import eu.solvator.utils.ids.Identifiers;
import eu.solvator.utils.thread.job.JobRunner;
import eu.solvator.utils.thread.job.database.DbJob;
import eu.solvator.utils.thread.job.database.DbWork;
import eu.solvator.utils.thread.job.database.Modification;
import eu.solvator.utils.thread.job.network.NetworkJob;
import eu.solvator.utils.timing.TimingManager;
import eu.solvator.utils.timing.info.TimedComponent;
import eu.solvator.utils.timing.info.TimingInfo;
import eu.solvator.utils.timing.info.TimingInfoModifier;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import proguard.annotation.KeepName;

@TimedComponent(repeatingTime = DateUtils.DAY_IN_MILLIS, requiresInternetAccess = true, modifier = FavoriteItemsRefreshService.RefreshServiceModifier.class)
@KeepName
public class FavoriteItemsRefreshService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // If the database read fails, the service stops for this start id without refreshing
        // anything.
        DbJob.forGetter(MarketItem.getter).getAll(new DbJob.Callback<List<MarketItem>>() {
            @Override
            public void onException(Throwable error) {
                stopSelf(startId);
            }

            @Override
            public void onResult(final List<MarketItem> marketItems) {
                NetworkJob.start(JobRunner.getJobManager(), new NetworkJob(Placeholder.class, new NetworkJob.Work() {
                    private Context context = FavoriteItemsRefreshService.this;

                    @Override
                    public void run() {
                        // load new info about all items
                        for (int i = 0, s = marketItems.size(); i < s; i++) {
                            // Each item is handled on its own: any error is swallowed so the loop
                            // continues. An item that fails before the set below keeps its
                            // previous list entry for the save.
                            try {
                                // load info from internet
                                MarketItem refreshedMarketItem = Market.refreshItem(marketItems.get(i)).loadPrice();
                                marketItems.set(i, refreshedMarketItem);
                                // send notification if needed
                                MarketNotifications marketNotifications = refreshedMarketItem.getMarketNotifications();
                                if (marketNotifications != null && marketNotifications.isEnabled()) {
                                    // calculate item monthly change
                                    double currentPrice = CurrencyFormat.parsePrice(refreshedMarketItem.getPrice());
                                    // Stays 0 when there is no graph. Below, 0 means no change
                                    // data, so no monthly change notification can fire then.
                                    double priceChange = 0;

                                    if (refreshedMarketItem.getMarketGraph() != null) {
                                        ArrayList<MarketGraphPoint> lastMonth = refreshedMarketItem.getMarketGraph().getLastMonth();
                                        ArrayList<MarketGraphPoint> lastSecondMonth = refreshedMarketItem.getMarketGraph().getLastSecondMonth();

                                        double lastOne = 0;
                                        // Averages the y values of the graph points for the last
                                        // month; the next loop does the same for the month before
                                        // it.
                                        for (MarketGraphPoint point : lastMonth)
                                            lastOne += point.getY();
                                        lastOne /= lastMonth.size();

                                        double lastSecond = 0;
                                        for (MarketGraphPoint point : lastSecondMonth)
                                            lastSecond += point.getY();
                                        lastSecond /= lastSecondMonth.size();

                                        // The ratio of the two averages becomes a percentage
                                        // rounded to one decimal. For averages of 110 and 100:
                                        // 110/100 - 1 = 0.1, times 1000 gives 100, rounding keeps
                                        // 100, and dividing by 10 gives 10.0. A ratio of 1.12345
                                        // gives 123.45, which rounds to 123 and ends as 12.3.
                                        priceChange = Math.round((lastOne / lastSecond - 1) * 1000.0) / 10.0;
                                    }

                                    // send notification if price conditions are OK
                                    boolean isPriceNotification = (marketNotifications.getPriceHigher() != 0 && currentPrice > marketNotifications.getPriceHigher()) || (marketNotifications.getPriceLower() != 0 && currentPrice < marketNotifications.getPriceLower());
                                    // send notification if monthly change conditions are OK
                                    boolean isMonthChangeNotification = priceChange != 0 && ((marketNotifications.getChangeHigher() != 0 && priceChange > marketNotifications.getChangeHigher()) || (marketNotifications.getChangeLower() != 0 && priceChange < marketNotifications.getChangeLower()));

                                    // Each item gets at most one notification per run. When both
                                    // conditions hold, the notification carries the price and the
                                    // change. When only the price condition holds, no change value
                                    // is passed. The monthly-change text is used only when the
                                    // change condition holds alone.
                                    if (isPriceNotification && isMonthChangeNotification)
                                        showNotification(refreshedMarketItem, true, priceChange);
                                    else if (isPriceNotification)
                                        showNotification(refreshedMarketItem, true, null);
                                    else if (isMonthChangeNotification)
                                        showNotification(refreshedMarketItem, false, priceChange);
                                }
                            } catch (Throwable ignore) {
                            }
                        }
                        // save changes to database
                        DbJob.forGetter(MarketItem.getter).execute(new DbWork<MarketItem, Long>() {
                            @Override
                            public void run(Dao<MarketItem, Long> dao) throws SQLException {
                                try {
                                    // The cast reaches the DAO's change notifier. Broadcasts are
                                    // suppressed during the bulk update, and notifyIfNeeded sends
                                    // them once it is finished rather than during it.
                                    DatabaseChangeNotifier notifier = ((DatabaseObjectDao) dao).getNotifier();
                                    // set inhibitor
                                    notifier.setNotificationsEnabled(false);
                                    // The inner finally turns broadcasts back on and notifies even
                                    // when the update throws.
                                    try {
                                        // update items
                                        Modification.UPDATE.forItems(marketItems.toArray(new MarketItem[marketItems.size()])).run(dao);
                                    } finally {
                                        // disable inhibitor
                                        notifier.setNotificationsEnabled(true);
                                        // send notifications (if needed)
                                        notifier.notifyIfNeeded();
                                    }
                                } finally {
                                    // The service stops for this start id whatever the save
                                    // outcome; an exception from the update still propagates out
                                    // of the work.
                                    stopSelf(startId);
                                }
                            }
                        });
                    }

                    // create new intent for listing item (for notification)
                    private PendingIntent createListingIntent(MarketItem marketItem) {
                        // A fresh request code per call keeps the listing intents of different
                        // items from replacing one another. Tapping the notification opens the
                        // listing for the item's URL, name and colour.
                        return PendingIntent.getActivity(context, Identifiers.next(Identifiers.TYPE_REQUEST_CODE), MarketListingActivity.createIntent(context, marketItem.getUrl(), marketItem.getName(), marketItem.getColor()), PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    // create new intent for disable notifications (for notification)
                    private PendingIntent createDisableIntent(MarketItem marketItem) {
                        // A fresh request code together with FLAG_CANCEL_CURRENT gives each
                        // disable action its own PendingIntent. It carries the item as it was when
                        // the notification was built, and the receiver saves that copy.
                        return PendingIntent.getBroadcast(context, Identifiers.next(Identifiers.TYPE_REQUEST_CODE), DisableNotificationsReceiver.newIntent(context, marketItem), PendingIntent.FLAG_CANCEL_CURRENT);
                    }

                    // show notification
                    private void showNotification(MarketItem marketItem, boolean isPriceNotification, Double value) {
                        // A value is present with the price text only when the change condition
                        // also held. With the change text, the value is always the change.
                        int notificationContentId;
                        if (isPriceNotification) {
                            if (value != null)
                                notificationContentId = R.string.dashboard_price_notification_content;
                            else
                                notificationContentId = R.string.dashboard_price_notification_current_price_content;
                        } else {
                            notificationContentId = R.string.dashboard_price_notification_monthly_change_content;
                        }

                        CharSequence content;
                        // The change value is appended with a percent sign, so 10.0 is shown as
                        // "10.0%".
                        if (isPriceNotification && value != null)
                            content = HtmlFormatter.format(context, notificationContentId, CurrencyFormat.formatPrice(marketItem.getPrice()), value + "%");
                        else if (isPriceNotification)
                            content = HtmlFormatter.format(context, notificationContentId, CurrencyFormat.formatPrice(marketItem.getPrice()));
                        else
                            content = HtmlFormatter.format(context, notificationContentId, value + "%");

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                .setContentTitle(marketItem.getName())
                                .setContentText(content)
                                .setTicker(marketItem.getName())
                                .setSmallIcon(R.drawable.ic_timeline_white_24dp)
                                .setDefaults(NotificationCompat.DEFAULT_ALL)
                                .setContentIntent(createListingIntent(marketItem))
                                .addAction(R.drawable.ic_close_white_24dp, getText(R.string.dashboard_price_notification_disable), createDisableIntent(marketItem))
                                .setShowWhen(true)
                                .setAutoCancel(true);

                        // The tag and item id give one notification slot per item, so a later run
                        // replaces the earlier notification. DisableNotificationsReceiver cancels
                        // the same pair.
                        NotificationManagerCompat.from(context).notify("MARKET_NOTIFICATIONS", marketItem.getId().intValue(), builder.build());
                    }
                }));
            }
        });
        // The system does not recreate the service if it is killed before stopSelf is called.
        return START_NOT_STICKY;
    }

    // enables or disables this service depending on whether any items exist
    private static final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Counts the stored items on a database job; the result decides whether the timed
            // service is enabled.
            DbJob.forGetter(MarketItem.getter).submit(new DbJob.Callable() {
                @Override
                public Object call(Dao dao) throws SQLException {
                    return dao.countOf();
                }
            }, new DbJob.Callback<Long>() {
                @Override
                public void onResult(Long count) {
                    // enable service if items exists
                    TimingManager.getInstance().setEnabled(FavoriteItemsRefreshService.class, count > 0);
                }
            });
        }
    };

    public static void register(Context context) {
        // The receiver is static and lives for the whole process, so it is registered with the
        // application context. It listens for MarketItem change broadcasts from the database
        // notifier.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(reloadReceiver, DatabaseChangeNotifier.getIntentFilterFor(MarketItem.class));
        // Calls the receiver once with an empty intent so the enabled state matches the current
        // item count right away. The receiver never reads the intent's contents.
        reloadReceiver.onReceive(context.getApplicationContext(), new Intent());
    }

    // applies the refresh settings to the timing of this service
    public static class RefreshServiceModifier implements TimingInfoModifier {
        @Override
        public void modify(Context context, TimingInfo scheduling) {
            // The interval is read from the settings each time modify runs, replacing the one-day
            // default from the annotation.
            scheduling.setRepeatingTime(SettingsData.getter.get().getItemsRefreshInterval());
        }
    }
}
