/*
 * Activity that shows a searchable grid of inventory items and returns the picked item as the
 * INTENT_EXTRA_ITEM extra with RESULT_OK. The adapter filters by a search query and a market app
 * id kept in AppData: the query is restored after recreation from the saved instance state, the
 * app id changes when an ACTION_UPDATE_CONTENT broadcast names a game, and the refresh entry
 * reloads the adapter. Tapping an ordinary item offers picking it or opening its market listing,
 * while items with app id "-1" are returned at once. The lifecycle callbacks also record their
 * start times with Firebase Performance's AppStartTrace under this class's name.
 */
package eu.solvator.pubgtrading.app.tradeoffers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.firebase.perf.metrics.AppStartTrace;

import eu.solvator.pubgtrading.app.AppData;
import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.market.MarketListingActivity;
import eu.solvator.pubgtrading.app.utils.wrapper.InventoryItem;
import eu.solvator.utils.listeners.SimpleActionExpandListener;
import eu.solvator.utils.listeners.SimpleQueryTextListener;
import eu.solvator.utils.ui.activity.ActivityGraph;
import eu.solvator.utils.ui.activity.ActivityOptions;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.recycler.RecyclerBuilder;
import eu.solvator.utils.ui.container.recycler.utils.click.RecyclerItemClickListener;
import eu.solvator.utils.ui.view.DimenUtils;
import eu.solvator.utils.ui.view.holder.loading.DefaultLoadingHolder;
import eu.solvator.utils.ui.view.holder.loading.LoadingActivity;

public class ItemPickerActivityDatabase extends LoadingActivity {

	private InventoryAdapter adapter;
	/**
	 * Built once in onCreate; the entry order must match the which checks in the item dialog,
	 * index 0 to pick and index 1 to open the market.
	 */
	private CharSequence[] dialogOptions;
	/**
	 * Empty means no search; the value is handed to the adapter together with the current app id
	 * whenever either one changes.
	 */
	private String searchQuery = "";

	public ItemPickerActivityDatabase() {
		super(DefaultLoadingHolder.class, new ActivityGraph(), new ActivityOptions());
	}

	public static void startForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, ItemPickerActivityDatabase.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("eu.solvator.pubgtrading.app.tradeoffers.ItemPickerActivityDatabase");
		super.onCreate(savedInstanceState);

		dialogOptions = new CharSequence[] {getText(R.string.tradeoffers_picker_pick_item), getText(R.string.menu_show_market)};

		if (savedInstanceState != null)
			searchQuery = savedInstanceState.getString("SEARCH", "");

		// count grid columns
		final float perColumnWidth = 150;
		Point point = new Point();
		getWindowManager().getDefaultDisplay().getSize(point);
		float width = DimenUtils.pxToDp(this, point.x);

		adapter = new InventoryAdapter(this, getHolder());
		// Filters with the restored query and the last game stored in AppData before the recycler
		// is built.
		adapter.setSearch(searchQuery, AppData.GETTER.get().getLastMarketAppId());
		RecyclerBuilder.create()
				.on(this)
				.setLayoutManager(new GridLayoutManager(this, (int) (width / perColumnWidth)))
				.setAdapter(adapter)
				.setEmptyText(R.string.inventory_empty)
				.setItemClickListener(new RecyclerItemClickListener() {
					@Override
					public void onClick(View view, int position) {
						// Skips clicks reported for a row that no longer has a valid adapter
						// position.
						if (position != RecyclerView.NO_POSITION) {
							final CustomItem item = adapter.getItem(position);
							// Entries that are not InventoryItem are ignored.
							if (item instanceof InventoryItem) {
								// The special items (app id "-1") are returned at once without offering the
								// market option.
								if ("-1".equals(((InventoryItem) item).getAppId())) {
									setResult(RESULT_OK, new Intent().putExtra("INTENT_EXTRA_ITEM", item));
									finish();
								} else {
									new android.support.v7.app.AlertDialog.Builder(ItemPickerActivityDatabase.this)
											.setTitle(((InventoryItem) item).getMarketHashName())
											.setItems(dialogOptions, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													if (which == 0) {
														setResult(RESULT_OK, new Intent().putExtra("INTENT_EXTRA_ITEM", item));
														finish();
													} else if (which == 1) {
														// Opening the market listing leaves the picker open,
														// so the user can come back and still pick the item.
														MarketListingActivity.start(ItemPickerActivityDatabase.this,
																((InventoryItem) item).getUrl(), ((InventoryItem) item).getMarketHashName(), ((InventoryItem) item).getColor());
													}
												}
											})
											.show();
								}
							}
						}
					}
				});
		// Registered at the end of onCreate, after the adapter exists, because the receiver uses
		// it.
		android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("eu.solvator.pubgtrading.ACTION_UPDATE_CONTENT"));
	}

	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String appId = intent.getStringExtra("EXTRA_GAME");
			// Broadcasts without EXTRA_GAME are ignored. Otherwise the game is stored as the last
			// market app id, so later submit and collapse handlers use it too, and the list is
			// filtered again.
			if (appId != null) {
				AppData.GETTER.get().setLastMarketAppId(appId);
				adapter.setSearch(searchQuery, appId);
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_item_picker_want, menu);

		// inject search query into bar
		final MenuItem item = menu.findItem(R.id.search);
		final SearchView searchView = (SearchView) item.getActionView();
		// Lets the expanded search view use the full toolbar width.
		searchView.setMaxWidth(Integer.MAX_VALUE);
		// A restored query expands the bar and refills it without submitting, since the adapter
		// was already filtered with it in onCreate.
		if (!searchQuery.equals("")) {
			item.expandActionView();
			searchView.setQuery(searchQuery, false);
		}
		// The list is filtered only when a query is submitted, not on each keystroke.
		searchView.setOnQueryTextListener(new SimpleQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {
				searchQuery = s;
				adapter.setSearch(searchQuery, AppData.GETTER.get().getLastMarketAppId());
				return true;
			}
		});
		MenuItemCompat.setOnActionExpandListener(item, new SimpleActionExpandListener() {
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Collapsing clears an active query and reloads the unfiltered list; with no query
				// set nothing is reloaded. Returning true lets the collapse go ahead.
				if (!"".equals(searchQuery)) {
					searchQuery = "";
					adapter.setSearch(searchQuery, AppData.GETTER.get().getLastMarketAppId());
				}
				return true;
			}
		});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			adapter.reload();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("SEARCH", searchQuery);
	}


	@Override
	protected void onDestroy() {
		// Unregistered before the adapter is cleared, so no later broadcast reaches the receiver
		// once the adapter is null.
		android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
		adapter = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Each trace time is set before the super call, so it marks the moment the callback is
		// entered.
		AppStartTrace.setLauncherActivityOnResumeTime("eu.solvator.pubgtrading.app.tradeoffers.ItemPickerActivityDatabase");
		super.onResume();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("eu.solvator.pubgtrading.app.tradeoffers.ItemPickerActivityDatabase");
		super.onStart();
	}
}
