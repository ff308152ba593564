/*
 * Shows the total value and item count of one user's inventory, along with a chart of how that
 * value has changed over time. On first creation, onCreate stores the current value as a dated
 * history point for the user. It then queries all of that user's points and, if there are at least
 * two, draws them with PriceGraph into an image view. The options menu can delete that user's
 * whole history.
 */
package eu.solvator.pubgtrading.app.inventory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.Series;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.utils.CurrencyFormat;
import eu.solvator.pubgtrading.app.utils.PriceGraph;
import eu.solvator.pubgtrading.app.utils.wrapper.InventoryHistoryPoint;
import eu.solvator.utils.HtmlFormatter;
import eu.solvator.utils.thread.job.database.DbJob;
import eu.solvator.utils.ui.activity.ActivityGraph;
import eu.solvator.utils.ui.activity.ActivityOptions;
import eu.solvator.utils.ui.view.DimenUtils;
import eu.solvator.utils.ui.view.holder.loading.LoadingActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InventoryOverviewActivity extends LoadingActivity {

    @BindView(R.id.textViewValueHistory) public TextView textViewValueHistory;
    @BindView(R.id.textViewItemValue) public TextView textViewItemValue;
    @BindView(R.id.textViewItemCount) public TextView textViewItemCount;
    @BindView(R.id.cacheView) public ImageView cacheView;

    public InventoryOverviewActivity() {
        super(new ActivityGraph(), new ActivityOptions());
    }

    private static final String EXTRA_ITEM_PRICE = "EXTRA_ITEM_PRICE";
    private static final String EXTRA_ITEM_COUNT = "EXTRA_ITEM_COUNT";
    private static final String EXTRA_ITEM_USER = "EXTRA_ITEM_USER";

    /**
     * All three extras must be present, or onCreate finishes the screen without showing anything.
     */
    public static void start(Context context, double itemsPrice, int itemsCount, String user) {
        Intent intent = new Intent(context, InventoryOverviewActivity.class);
        intent.putExtra(EXTRA_ITEM_PRICE, itemsPrice);
        intent.putExtra(EXTRA_ITEM_COUNT, itemsCount);
        intent.putExtra(EXTRA_ITEM_USER, user);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("eu.solvator.pubgtrading.app.inventory.InventoryOverviewActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_overview);
        ButterKnife.bind(this);

        Intent intent = getIntent();

        if (!intent.hasExtra(EXTRA_ITEM_PRICE) || !intent.hasExtra(EXTRA_ITEM_COUNT) || !intent.hasExtra(EXTRA_ITEM_USER)) {
            finish();
        } else {
            String user = intent.getStringExtra(EXTRA_ITEM_USER);

            double itemsPrice = intent.getDoubleExtra(EXTRA_ITEM_PRICE, 0);
            int itemsCount = intent.getIntExtra(EXTRA_ITEM_COUNT, 0);

            // The price is turned into a string before formatting, so a total of 12.5 reaches
            // formatPrice as "12.5".
            textViewItemValue.setText(HtmlFormatter.format(this, R.string.inventory_item_value, new Object[]{CurrencyFormat.formatPrice(String.valueOf(itemsPrice))}));
            textViewItemCount.setText(HtmlFormatter.format(this, R.string.inventory_item_count, new Object[]{itemsCount}));

            // A new history point is saved only on a fresh start. Recreating the activity, for
            // example after a rotation, does not record the same value again.
            if (savedInstanceState == null)
                DbJob.forGetter(InventoryHistoryPoint.getter).save(new InventoryHistoryPoint[]{new InventoryHistoryPoint(Calendar.getInstance().getTime(), itemsPrice, user)});

            // The query result arrives later. The weak reference lets a closed activity be
            // collected and skips drawing for it.
            final WeakReference<InventoryOverviewActivity> reference = new WeakReference<>(this);
            DbJob.forGetter(InventoryHistoryPoint.getter).withHolder(getHolder())
                    .queryForEq("user", user, new DbJob.Callback<List<InventoryHistoryPoint>>() {
                        @Override
                        public void onResult(List<InventoryHistoryPoint> result) {
                            InventoryOverviewActivity activity = reference.get();
                            // A chart is drawn only when the user has at least two points, so a
                            // single first visit shows no chart.
                            if (activity != null && result.size() > 1) activity.showChart(result);
                        }
                    });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_inventory_overview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_clearHistory) {
            // The user is read again from the intent that started the screen, so it matches the
            // user whose history the chart shows.
            clearHistory(getIntent().getStringExtra(EXTRA_ITEM_USER));
            // The toast is shown as soon as the query is started, without waiting for its callback
            // or for the delete to finish.
            Toast.makeText(InventoryOverviewActivity.this, R.string.toast_history_cleared, Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each point is copied with its Y value passed through CurrencyFormat.toCurrency, so the chart
     * shows converted amounts and the stored points stay unchanged.
     */
    private void showChart(List<InventoryHistoryPoint> resultList) {
        List<DataPointInterface> dataPoints = new ArrayList<>();
        for (InventoryHistoryPoint historyPoint : resultList)
            dataPoints.add(new InventoryHistoryPoint(historyPoint.getDate(), CurrencyFormat.toCurrency(historyPoint.getY()), historyPoint.getUser()));

        PriceGraph priceGraph = new PriceGraph(this);
        priceGraph.showSeries(dataPoints);

        Series series = priceGraph.getSeries().get(0);
        // The chart image and its heading are shown only when the values differ. If every point
        // has the same value, the series is flat and the image stays at its layout visibility,
        // though it is still drawn.
        if (series.getHighestValueY() != series.getLowestValueY()) {
            cacheView.setVisibility(View.VISIBLE);
            textViewValueHistory.setText(R.string.inventory_value_history);
        }

        // The graph is drawn into cacheView instead of being added as a live view.
        DimenUtils.drawToImageView(this, priceGraph, cacheView, true);
    }

    private void clearHistory(String user) {
        // Deletion takes two steps: first query the user's points, then delete exactly those rows
        // in the callback.
        DbJob.forGetter(InventoryHistoryPoint.getter).queryForEq("user", user, new DbJob.Callback<List<InventoryHistoryPoint>>() {
            @Override
            public void onResult(List<InventoryHistoryPoint> result) {
                DbJob.forGetter(InventoryHistoryPoint.getter).delete(result.toArray(new InventoryHistoryPoint[result.size()]));
            }
        });
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("eu.solvator.pubgtrading.app.inventory.InventoryOverviewActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("eu.solvator.pubgtrading.app.inventory.InventoryOverviewActivity");
        super.onStart();
    }
}
