/*
 * Shows the trade offers matching a search query in a list, reading the query from the launching
 * intent before building the list. A TradeOfferAdapter loads results for that query through the
 * activity's loading holder, and RecyclerBuilder attaches it to this activity. Tapping an offer
 * opens its details, and the refresh menu item reloads the adapter.
 */
package eu.solvator.pubgtrading.app.tradeoffers.search;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.firebase.perf.metrics.AppStartTrace;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.tradeoffers.TradeOfferAdapter;
import eu.solvator.pubgtrading.app.tradeoffers.details.intent.TradeOfferDetailsIntents;
import eu.solvator.pubgtrading.app.tradeoffers.search.intent.TradeOfferSearchResultsIntents;
import eu.solvator.pubgtrading.app.utils.offers.TradeOffer;
import eu.solvator.utils.ui.activity.ActivityGraph;
import eu.solvator.utils.ui.activity.ActivityOptions;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.recycler.RecyclerBuilder;
import eu.solvator.utils.ui.container.recycler.utils.click.RecyclerItemClickListener;
import eu.solvator.utils.ui.view.holder.loading.LoadingActivity;

public class TradeOfferSearchResultsActivity extends LoadingActivity {

    /**
     * Created in onCreate and shared by the click listener and the refresh menu handler, so
     * neither may run before onCreate finishes.
     */
    private TradeOfferAdapter adapter;

    public TradeOfferSearchResultsActivity() {
        super(new ActivityGraph(), new ActivityOptions());
    }

    /**
     * Public because TradeOfferSearchResultsIntents.readExtras writes it directly; it holds the
     * search text passed to the adapter.
     */
    public String query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this activity's onCreate time for Firebase Performance app start tracing, before
        // the superclass runs.
        AppStartTrace.setLauncherActivityOnCreateTime("eu.solvator.pubgtrading.app.tradeoffers.search.TradeOfferSearchResultsActivity");
        super.onCreate(savedInstanceState);
        // Must run before the adapter is built, because the adapter takes the query; it throws
        // IntentExtraNotFoundException when the query extra is absent.
        TradeOfferSearchResultsIntents.readExtras(this);

        adapter = new TradeOfferAdapter(this, getHolder(),
                query, TradeOfferAdapter.TradeOfferType.DEFAULT);

        RecyclerBuilder.create().on(this)
                .setAdapter(adapter)
                .setItemClickListener(new RecyclerItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // The adapter returns any CustomItem, so only TradeOffer items open the
                        // details screen, using the offer's id; taps on other items do nothing.
                        CustomItem item = adapter.getItem(position);
                        if (item instanceof TradeOffer)
                            TradeOfferDetailsIntents.start(TradeOfferSearchResultsActivity.this, ((TradeOffer) item).getId());
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_tradeoffer_search_results, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Reloads the adapter's results, and returning true marks the menu event as handled.
        if (id == R.id.refresh) {
            adapter.reload();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("eu.solvator.pubgtrading.app.tradeoffers.search.TradeOfferSearchResultsActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("eu.solvator.pubgtrading.app.tradeoffers.search.TradeOfferSearchResultsActivity");
        super.onStart();
    }

}
