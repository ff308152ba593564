/*
 * Shows one market listing: colored title, HTML description, image, current price, monthly change,
 * a price graph with a range seek bar, and offers. It needs the listing URL extra and finishes
 * without it. onCreate sets up the favorite helper, listens for MarketItem database changes to
 * refresh favorite state, and starts a MarketItemLoader; its bindItem fills the views from the
 * fetched MarketItem through updateMonthlyChange and updateGraph, while handleError closes the
 * screen. The options menu is rebuilt whenever favorite state may have changed, and reads
 * FavoriteItemAdder to choose the star's visibility and icon.
 */
package eu.solvator.pubgtrading.app.market;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.dashboard.favorite.FavoriteItemAdder;
import eu.solvator.pubgtrading.app.utils.CurrencyFormat;
import eu.solvator.pubgtrading.app.utils.NetworkJobs;
import eu.solvator.pubgtrading.app.utils.PriceGraph;
import eu.solvator.pubgtrading.app.utils.wrapper.Market;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketGraph;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketGraphPoint;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketItem;
import eu.solvator.pubgtrading.app.utils.wrapper.MarketItemOffer;
import eu.solvator.utils.HtmlFormatter;
import eu.solvator.utils.broadcast.SkippableReceiver;
import eu.solvator.utils.data.database.DatabaseChangeNotifier;
import eu.solvator.utils.listeners.SeekBarChangeListenerAdapter;
import eu.solvator.utils.thread.job.network.ContextNetworkWork;
import eu.solvator.utils.ui.activity.ActivityGraph;
import eu.solvator.utils.ui.activity.ActivityOptions;
import eu.solvator.utils.ui.view.DimenUtils;
import eu.solvator.utils.ui.view.holder.loading.LoadingActivity;
import eu.solvator.utils.ui.view.holder.loading.LoadingHolder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.jsoup.HttpStatusException;

public class MarketListingActivity extends LoadingActivity {

    /**
     * Packs url, name and color as the three extras read back in onCreate; only the url is checked
     * there.
     */
    public static Intent createIntent(Context context, String url, String name, String color) {
        return new Intent(context, MarketListingActivity.class)
                .putExtra("EXTRA_LISTING_URL", url)
                .putExtra("EXTRA_LISTING_NAME", name)
                .putExtra("EXTRA_LISTING_COLOR", color);
    }

    public static void start(Context context, String url, String name, String color) {
        context.startActivity(createIntent(context, url, name, color));
    }

    /**
     * Assigned by ButterKnife.bind in onCreate through MarketListingActivity_ViewBinding, which
     * needs these fields public to set them.
     */
    @BindView(R.id.cacheView) public ImageView cacheView;
    @BindView(R.id.imageView) public ImageView imageView;
    @BindView(R.id.seekBarLayout) public LinearLayout seekBarLayout;
    @BindView(R.id.layout) public LinearLayout layout;
    @BindView(R.id.webView) public WebView webView;
    @BindView(R.id.seekBar) public SeekBar seekBar;
    @BindView(R.id.textCurrentPrice) public TextView textCurrentPrice;
    @BindView(R.id.textMonthlyChange) public TextView textMonthlyChange;
    @BindView(R.id.seekBarText) public TextView seekBarText;
    @BindView(R.id.cardGraph) public CardView cardGraph;

    private String listingUrl;
    private FavoriteItemAdder favorite;

    /**
     * Database changes for MarketItem reload favorite state without forcing; skipNext is called on
     * it before this screen's own favorite loads and toggles.
     */
    private final SkippableReceiver refreshReceiver = new SkippableReceiver() {
        @Override
        public void onReceived(Context context, Intent intent) {
            refresh(false);
        }
    };

    public MarketListingActivity() {
        super(new ActivityGraph(), new ActivityOptions());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this activity's create time for Firebase Performance start-up tracing before the
        // superclass runs; onStart and onResume do the same for their stages.
        AppStartTrace.setLauncherActivityOnCreateTime("eu.solvator.pubgtrading.app.market.MarketListingActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_listing);
        ButterKnife.bind(this);

        Intent intent = getIntent();

        // Without a URL nothing can be loaded, so the screen closes before any favorite or network
        // setup uses it.
        if (!intent.hasExtra("EXTRA_LISTING_URL")) {
            finish();
            return;
        }

        listingUrl = intent.getStringExtra("EXTRA_LISTING_URL");
        String name = intent.getStringExtra("EXTRA_LISTING_NAME");
        // The color extra is spliced into a font tag around the name, so the title is drawn in
        // that color.
        setTitle(HtmlFormatter.fromHtml("<font color=" + intent.getStringExtra("EXTRA_LISTING_COLOR") + ">" + name + "</font>"));

        favorite = new FavoriteItemAdder(this, getHolder(), name, listingUrl);

        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, DatabaseChangeNotifier.getIntentFilterFor(MarketItem.class));

        // The first favorite load is forced; later broadcast-driven refreshes pass false.
        refresh(true);

        // Loading is shown before the fetch starts; bindItem hides it when done, while a failure
        // finishes the screen instead.
        getHolder().showLoading();
        NetworkJobs.fetchWithProgress(getHolder(), new MarketItemLoader(this, listingUrl));
    }

    private void refresh(boolean forced) {
        // The callback holds the activity only weakly, so a load that finishes after the activity
        // has been collected does nothing.
        WeakReference<MarketListingActivity> activityRef = new WeakReference<>(this);
        favorite.loadItem(forced, new Runnable() {
            @Override
            public void run() {
                MarketListingActivity activity = activityRef.get();
                if (activity != null) {
                    activity.refreshReceiver.skipNext();
                    activity.supportInvalidateOptionsMenu();
                }
            }
        });
        // Also rebuilds the menu right away, so it reflects the state before the load as well as
        // after the callback.
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_market_listing, menu);

        MenuItem favoriteItem = menu.findItem(R.id.action_favorite);
        // Hidden until favorite data has loaded; the filled star marks a favorite, the outline one
        // a non-favorite.
        favoriteItem.setVisible(favorite.isLoaded());
        favoriteItem.setIcon(favorite.isFavorite() ? R.drawable.ic_star_white_24dp : R.drawable.ic_star_border_white_24dp);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_browser) {
            try {
                // Parsing the URL or finding a viewer for it can fail; any exception becomes a
                // short toast.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(listingUrl)));
            } catch (Exception e) {
                Toast.makeText(this, R.string.toast_browser_failed, Toast.LENGTH_SHORT).show();
            }
        } else if (itemId == R.id.action_favorite) {
            // Skips the next database broadcast before toggling, then rebuilds the menu so the
            // star icon follows the new state.
            refreshReceiver.skipNext();
            favorite.toggleFavorite();
            supportInvalidateOptionsMenu();
        }
        // Both handled items still fall through to the superclass, whose answer is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /**
     * Range 4 means last week, 3 last two weeks, 2 last month, 1 last two months and anything else
     * full history. Starting at 3 with one point in the last two weeks and three in the last
     * month, the loop drops to 2 and draws those three.
     */
    private void updateGraph(final MarketItem item, int range) {
        ArrayList<MarketGraphPoint> items = new ArrayList<>();

        // falls back to the next wider range until at least two points are available
        while (items.size() < 2) {
            switch (range) {
                case 4:
                    items = item.getMarketGraph().getLastWeek();
                    break;
                case 3:
                    items = item.getMarketGraph().getLastTwoWeeks();
                    break;
                case 2:
                    items = item.getMarketGraph().getLastMonth();
                    break;
                case 1:
                    items = item.getMarketGraph().getLastTwoMonths();
                    // When two months hold fewer than two points, the seek bar and its layout are
                    // hidden and the loop goes on to full history.
                    if (items.size() < 2) {
                        seekBar.setVisibility(View.GONE);
                        seekBarLayout.setVisibility(View.GONE);
                    }
                    break;
                default:
                    items = item.getMarketGraph().getPriceHistory();
                    // Fewer than two points in the whole history: the graph card is hidden and
                    // nothing is drawn.
                    if (items.size() < 2) {
                        cardGraph.setVisibility(View.GONE);
                        return;
                    }
                    break;
            }
            if (items.size() < 2) range--;
        }

        // Each point is copied with its price passed through CurrencyFormat.toCurrency, keeping
        // its date and count.
        ArrayList<MarketGraphPoint> formatted = new ArrayList<>();
        for (MarketGraphPoint point : items) {
            formatted.add(new MarketGraphPoint(
                    point.getDate(),
                    CurrencyFormat.toCurrency(point.getY()),
                    point.getCount()
            ));
        }

        PriceGraph priceGraph = new PriceGraph(this);
        priceGraph.showSeries(formatted);
        // The graph is rendered into cacheView as an image rather than added as a live view.
        DimenUtils.drawToImageView(this, priceGraph, cacheView, true);

        // Registered again on every draw; the progress value is used directly as the range, so
        // progress 0 shows full history and 4 the last week.
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListenerAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateGraph(item, progress);
            }
        });
    }

    /**
     * Compares the average price of the last month with that of the month before and shows the
     * difference as a percentage; without a graph the line is hidden.
     */
    private void updateMonthlyChange(MarketItem item) {
        if (item.getMarketGraph() == null) textMonthlyChange.setVisibility(View.GONE);
        else {
            ArrayList<MarketGraphPoint> ones = item.getMarketGraph().getLastMonth();
            ArrayList<MarketGraphPoint> twos = item.getMarketGraph().getLastSecondMonth();
            double sum1 = 0;
            for (MarketGraphPoint point : ones) sum1 += point.getY();
            sum1 /= ones.size();
            double sum2 = 0;
            for (MarketGraphPoint point : twos) sum2 += point.getY();
            sum2 /= twos.size();
            // With averages 11 and 10: 11 / 10 - 1 = 0.1, times 1000 is 100, rounded and divided
            // by 10 gives 10.0.
            double change = Math.round(((sum1 / sum2) - 1) * 1000) / 10.0; // percent with 1 decimal place
            // Falling prices show red, rising ones green, and no change white.
            textMonthlyChange.setText(HtmlFormatter.format(this, R.string.listing_monthly_change, new Object[]{
                    "<font color=" + (change < 0 ? "red" : change > 0 ? "green" : "white") + " >" + change + " %</font>"
            }));
            // An exact 0.0 hides the line even though its text was set.
            if (change == 0) textMonthlyChange.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("eu.solvator.pubgtrading.app.market.MarketListingActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("eu.solvator.pubgtrading.app.market.MarketListingActivity");
        super.onStart();
    }

    /**
     * Static, so it holds no implicit reference to the activity; the context comes back in
     * onResult and onException and is cast to MarketListingActivity, the only type the constructor
     * accepts.
     */
    private static class MarketItemLoader extends ContextNetworkWork {


        private final String listingUrl;

        @Override
        public void onResult(Context context, Object result) {
            bindItem((MarketListingActivity) context, (MarketItem) result);
        }

        @Override
        public void onException(Context context, Throwable error) {

            handleError((MarketListingActivity) context, error);
        }

        @Override
        public Object doWork() throws IOException, JSONException {
            return fetchItem();
        }

        public MarketItemLoader(MarketListingActivity owner, String listingUrl) {
            super(owner);
            this.listingUrl = listingUrl;
        }

        public MarketItem fetchItem() throws IOException, JSONException {
            // Loads the listing and then its price within the same work call.
            return Market.loadItem(listingUrl).loadPrice();
        }

        public void bindItem(MarketListingActivity owner, MarketItem item) {
            final LoadingHolder holder = owner.getHolder();
            // Loading stays shown while the description and image load; each has its own
            // hideLoading callback, and the end of this method hides it once more.
            holder.showLoading();

            owner.webView.setBackgroundColor(Color.TRANSPARENT);
            owner.webView.setVerticalScrollBarEnabled(false);
            owner.webView.setHorizontalScrollBarEnabled(false);
            // Consuming every touch keeps the description web view from scrolling or reacting to
            // taps.
            owner.webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            owner.webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    holder.hideLoading();
                }
            });
            // The description is loaded as HTML with no base URL and no history URL.
            owner.webView.loadDataWithBaseURL(null, item.getDesc(), "text/html", "UTF-8", null);

            holder.showLoading();
            // Success and failure both hide loading, so a missing image does not leave the loading
            // state shown.
            Picasso.with(owner).load(item.getBitmapUrl() + "/330fx192f").into(owner.imageView, new Callback() {
                @Override
                public void onSuccess() {
                    holder.hideLoading();
                }

                @Override
                public void onError() {
                    holder.hideLoading();
                }
            });
            owner.updateMonthlyChange(item);

            if (item.getMarketGraph() != null) {
                // The caption shows the date of the first price-history point; the graph first
                // draws range 2, the last month.
                owner.seekBarText.setText(MarketGraph.getTextFormat().format(item.getMarketGraph().getPriceHistory().get(0).getDate()));
                owner.updateGraph(item, 2);
            } else owner.cardGraph.setVisibility(View.GONE);

            // Offers are listed only for non-commodity items that have them; each inflated row is
            // appended to layout.
            if (!item.isCommodity() && item.getOffers() != null)
                for (final MarketItemOffer offer : item.getOffers()) {
                    final View offerView = owner.getLayoutInflater().inflate(R.layout.item_marketlisting_offer, null);
                    Picasso.with(owner).load(offer.getBitmapUrl()).into((ImageView) offerView.findViewById(R.id.imageView));
                    TextView priceView = offerView.findViewById(R.id.textView);
                    // A price with no digits or dots, such as a plain word, is shown as given;
                    // others go through formatPrice, so "$1.50" strips to "1.50" and is formatted.
                    priceView.setText(offer.getPrice().replaceAll("[^\\d.]", "").isEmpty()
                            ? offer.getPrice()
                            : CurrencyFormat.formatPrice(offer.getPrice())
                    );
                    owner.layout.addView(offerView);
                }
            owner.textCurrentPrice.setText(HtmlFormatter.format(owner, R.string.listing_current_price,
                    new Object[]{CurrencyFormat.formatPrice(item.getPrice())}));
            holder.hideLoading();
        }

        public void handleError(MarketListingActivity owner, Throwable error) {
            error.printStackTrace();

            // Too many requests (429) and every other failure both close the screen; only the
            // toast text differs.
            if (error instanceof HttpStatusException && ((HttpStatusException) error).getStatusCode() == 429) {
                Toast.makeText(owner, R.string.toast_too_many_requests, Toast.LENGTH_LONG).show();
                owner.finish();
            } else {
                Toast.makeText(owner, R.string.toast_item_loading_failed, Toast.LENGTH_LONG).show();
                owner.finish();
            }
        }

    }

}
