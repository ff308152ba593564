/*
 * Shows the details of one inventory item passed in through the intent: a colored title, the icon,
 * a read-only HTML description, the price, and the float value. It also keeps a favorite toggle in
 * the options menu. FavoriteItemAdder holds the favorite state. This activity reloads that state
 * when the activity is created and again whenever the local broadcast for MarketItem database
 * changes arrives, and rebuilds the menu after each load. The receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package eu.solvator.pubgtrading.app.inventory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.squareup.picasso.Picasso;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.dashboard.favorite.FavoriteItemAdder;
import eu.solvator.pubgtrading.app.market.MarketListingActivity;
import eu.solvator.pubgtrading.app.utils.CurrencyFormat;
import eu.solvator.pubgtrading.app.utils.wrapper.InventoryItem;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketItem;
import eu.solvator.utils.HtmlFormatter;
import eu.solvator.utils.broadcast.SkippableReceiver;
import eu.solvator.utils.data.database.DatabaseChangeNotifier;
import eu.solvator.utils.ui.activity.ActivityGraph;
import eu.solvator.utils.ui.activity.ActivityOptions;
import eu.solvator.utils.ui.view.holder.loading.LoadingActivity;

import java.lang.ref.WeakReference;

public class InventoryItemActivity extends LoadingActivity {

    @BindView(R.id.textCurrentPrice) public TextView textCurrentPrice;
    @BindView(R.id.textFloat) public TextView textFloat;
    @BindView(R.id.imageView) public ImageView imageView;
    @BindView(R.id.webView) public WebView webView;
    @BindView(R.id.cardViewPrice) public CardView cardViewPrice;
    @BindView(R.id.itemFloatView) public ItemFloatView itemFloatView;

    /**
     * This is set only when the intent carries the item. onCreateOptionsMenu and
     * onOptionsItemSelected read it.
     */
    private InventoryItem item;

    private FavoriteItemAdder favoriteController;

    /**
     * Runs on every MarketItem database-change broadcast. It reloads the favorite state without a
     * progress dialog, because the change happens in the background.
     */
    private final SkippableReceiver favoriteReceiver = new SkippableReceiver() {
        @Override
        public void onReceived(Context context, Intent intent) {
            updateFavoriteState(false);
        }
    };

    public InventoryItemActivity() {
        super(new ActivityGraph(), new ActivityOptions());
    }

    public static void start(Context context, InventoryItem item) {
        Intent intent = new Intent(context, InventoryItemActivity.class);
        intent.putExtra(EXTRA_ITEM, item);
        context.startActivity(intent);
    }

    /**
     * The key that start writes and onCreate reads.
     */
    private static final String EXTRA_ITEM = "EXTRA_ITEM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("eu.solvator.pubgtrading.app.inventory.InventoryItemActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_item);
        ButterKnife.bind(this);

        Intent intent = getIntent();

        // Without the item, the screen finishes before anything is bound or any receiver is
        // registered.
        if (!intent.hasExtra(EXTRA_ITEM)) {
            finish();
        } else {

            item = (InventoryItem) intent.getSerializableExtra(EXTRA_ITEM);

            setTitle(HtmlFormatter.fromHtml("<font color=" + item.getColor() + ">" + item.getMarketHashName() + "</font>"));

            // The controller has to exist before the receiver is registered and before
            // updateFavoriteState runs, because both use it.
            favoriteController = new FavoriteItemAdder(this, getHolder(), item.getMarketHashName(), item.getUrl());
            LocalBroadcastManager.getInstance(this).registerReceiver(favoriteReceiver, DatabaseChangeNotifier.getIntentFilterFor(MarketItem.class));
            updateFavoriteState(true);

            Picasso.with(this).load(item.getIconUrl()).into(imageView);

            bindItem(item);
        }

    }

    /**
     * The callback holds only a weak reference so a slow load cannot keep a destroyed activity
     * alive; supportInvalidateOptionsMenu() also runs immediately so the menu reflects the state
     * known now.
     */
    private void updateFavoriteState(boolean showProgressDialogIfNeeded) {
        final WeakReference<InventoryItemActivity> reference = new WeakReference<>(this);
        favoriteController.loadItem(showProgressDialogIfNeeded, new Runnable() {
            @Override
            public void run() {
                InventoryItemActivity activity = reference.get();
                if (activity != null) activity.supportInvalidateOptionsMenu();
            }
        });
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_inventory_item, menu);

        // The market action and the favorite star appear only for marketable items. The star also
        // waits until the controller has finished loading, so it never shows a state that has not
        // been loaded yet.
        menu.findItem(R.id.action_show_market).setVisible(item.isMarketable());

        MenuItem favoriteItem = menu.findItem(R.id.action_favorite);
        favoriteItem.setVisible(item.isMarketable() && favoriteController.isLoaded());
        // A filled star means favorite and an outlined star means not favorite. The menu is
        // rebuilt through supportInvalidateOptionsMenu each time the state may have changed.
        favoriteItem.setIcon(favoriteController.isFavorite() ? R.drawable.ic_star_white_24dp : R.drawable.ic_star_border_white_24dp);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_show_market) {
            MarketListingActivity.start(this, this.item.getUrl(), this.item.getMarketHashName(), this.item.getColor());
        } else if (id == R.id.action_favorite) {
            // skipNext() is called on the receiver before the toggle. The menu is then redrawn
            // here directly from the controller's state.
            favoriteReceiver.skipNext();
            favoriteController.toggleFavorite();
            supportInvalidateOptionsMenu();
        }

        // The superclass is called even after handling an action here, so its own handling of menu
        // items still runs.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(favoriteReceiver);
        super.onDestroy();
    }

    private void bindItem(InventoryItem item) {
        // The loading indicator stays up until onPageFinished hides it. The indicator therefore
        // covers the time the WebView spends rendering the description.
        getHolder().showLoading();

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Returning true consumes every touch event, so the description cannot be scrolled and its
        // links cannot be tapped.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                getHolder().hideLoading();
            }

        });
        // Missing tags, description or warnings are replaced by an empty string or a placeholder so
        // the HTML never contains "null".
        String tags = item.getTags() == null ? "" : item.getTags() + "<br><br>";
        String description = item.getDesc() == null ? "<span style='color: #ffffff;'>No description</span>" : item.getDesc() + "<br>";
        String warnings = item.getWarnings() == null ? "" : item.getWarnings();
        // The HTML is built in a fixed order: tags, then description, then warnings. For example,
        // tags "A" and description "B" give "A<br><br>B<br>".
        webView.loadDataWithBaseURL(null, tags + description + warnings, "text/html", "UTF-8", null);

        // A missing price hides only the price text. The card stays visible if a float value
        // exists.
        if (item.getPrice() == null) textCurrentPrice.setVisibility(View.GONE);
        else textCurrentPrice.setText(HtmlFormatter.format(this, R.string.inventory_price, new Object[]{CurrencyFormat.formatPrice(item.getPrice())}));

        if (item.getItemFloat() == null) {
            textFloat.setVisibility(View.GONE);
            itemFloatView.setVisibility(View.GONE);
        } else {
            textFloat.setText(HtmlFormatter.format(this, R.string.inventory_float, new Object[]{item.getItemFloat()}));
            // The float arrives as a string. It is shown as text and also parsed so ItemFloatView
            // can draw it; a string that is not a number makes parseFloat throw here.
            itemFloatView.setItemFloat(Float.parseFloat(item.getItemFloat()));
        }

        // The card is hidden only when neither value exists. For example, with no price but a
        // float of "0.12", the card stays and shows only the float.
        if (item.getPrice() == null && item.getItemFloat() == null) {
            cardViewPrice.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("eu.solvator.pubgtrading.app.inventory.InventoryItemActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("eu.solvator.pubgtrading.app.inventory.InventoryItemActivity");
        super.onStart();
    }
}
