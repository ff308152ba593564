/*
 * Main navigation screen that hosts the app's content fragments in a drawer layout. On create it
 * sends users without a stored session id to setup and finishes; otherwise it opens any fragment
 * requested by the launching intent and may show the contact or review dialog. The start fragment
 * comes from a settings label, and the drawer menu, intent extras and analytics screen names each
 * map the same seven fragment classes, so adding a screen means updating all of these switches
 * together. Startup trace hooks mark create, start and resume times.
 */
package eu.solvator.pubgtrading.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.metrics.AppStartTrace;

import eu.solvator.pubgtrading.app.dashboard.MainDashboard;
import eu.solvator.pubgtrading.app.dialog.ContactDialog;
import eu.solvator.pubgtrading.app.dialog.ReviewDialog;
import eu.solvator.pubgtrading.app.inventory.InventoryFragment;
import eu.solvator.pubgtrading.app.market.MarketFragment;
import eu.solvator.pubgtrading.app.referralcode.ReferralCodeFragment;
import eu.solvator.pubgtrading.app.settings.SettingsActivity;
import eu.solvator.pubgtrading.app.settings.SettingsData;
import eu.solvator.pubgtrading.app.setup.LogoutDialogFragment;
import eu.solvator.pubgtrading.app.setup.SetupActivity;
import eu.solvator.pubgtrading.app.tradeoffers.TradeOffersFragment;
import eu.solvator.pubgtrading.app.tradeoffers.favorite.FavoritesFragment;
import eu.solvator.pubgtrading.app.tradeoffers.profile.ProfileFragment;
import eu.solvator.utils.ui.activity.navigation.NavigationActivity;

import java.util.Calendar;

public class MainActivity extends NavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("eu.solvator.pubgtrading.app.MainActivity");
        // The theme is applied before super.onCreate so it is in effect when the base class builds
        // the layout.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setNavigationHeaderBackground(R.drawable.side_nav_bar_background);

        // The navigation view may be absent from the layout, so styling is skipped when it is not
        // found.
        NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) {
            // Drawer items are tinted white, and the header's app icon and title are cleared,
            // leaving only the background set above.
            navigationView.setItemTextColor(ContextCompat.getColorStateList(this, android.R.color.white));
            navigationView.setItemIconTintList(ContextCompat.getColorStateList(this, android.R.color.white));
            //noinspection ConstantConditions
            ((ImageView) navigationView.getHeaderView(0).findViewById(R.id.imageViewAppIcon)).setImageBitmap(null);
            //noinspection ConstantConditions
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.textViewAppTitle)).setText(null);
        }

        AppData appData = AppData.GETTER.get();
        String sessionId = appData.getLastSessionId();

        // A null or empty session id means the user is not signed in, which is the only case
        // routed to setup.
        if (sessionId != null && !sessionId.isEmpty()) {
            Intent intent = getIntent();
            if (intent != null) {
                handleIntent(intent);
            }

            // At most one dialog appears per launch: the contact dialog until AppData records it
            // as shown, then the review dialog, subject to the install-age check.
            if (!appData.isContactDialogShown()) {
                ContactDialog.showContactDialog(getSupportFragmentManager());
            } else if (!appData.isReviewDialogShown()) {
                try {
                    // Both times are epoch milliseconds; for example, an install 30 hours ago
                    // gives 108,000,000 ms, above DAY_IN_MILLIS of 86,400,000, so the dialog
                    // shows. If the package info cannot be read, the exception is ignored and no
                    // review dialog appears on this launch.
                    long installDate = getPackageManager().getPackageInfo("eu.solvator.pubgtrading.app", 0).firstInstallTime;
                    long now = Calendar.getInstance().getTimeInMillis();

                    // The review prompt only appears after more than one day since first install.
                    if (now - installDate > DateUtils.DAY_IN_MILLIS) {
                        ReviewDialog.showReviewDialog(getSupportFragmentManager());
                    }
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }

        } else {
            // Setup is started and this activity is finished, so the main screen is not left
            // behind without a session.
            startActivity(new Intent(this, SetupActivity.class));
            finish();
        }

    }

    @Override
    protected Class<? extends Fragment> getMainFragmentClass() {
        // Maps the stored display label to a start fragment; labels must match exactly, and any
        // unknown or changed label falls back to the dashboard.
        switch (SettingsData.getter.get().getContentListOpenDefault()) {
            case "Market":
                return MarketFragment.class;
            case "Inventory":
                return InventoryFragment.class;
            case "Trade offers":
                return TradeOffersFragment.class;
            case "Favorite trade offers":
                return FavoritesFragment.class;
            case "My profile":
                return ProfileFragment.class;
            case "Referral code":
                return ReferralCodeFragment.class;
            default:
                return MainDashboard.class;
        }
    }

    @Override
    protected boolean onUpdateSelectedNavigationMenuItem(Fragment currentFragment, Menu navigationMenu) {
        // Returns true after checking the menu entry for any of the seven known fragments; a null
        // or other fragment is left to the base class, whose result is returned.
        boolean isUpdated = true;

        if (currentFragment == null) {
            isUpdated = super.onUpdateSelectedNavigationMenuItem(null, navigationMenu);

        } else {
            Class<? extends Fragment> fragmentClass = currentFragment.getClass();

            if (fragmentClass.equals(MainDashboard.class)) {
                navigationMenu.findItem(R.id.nav_dashboard).setChecked(true);

            } else if (fragmentClass.equals(MarketFragment.class)) {
                navigationMenu.findItem(R.id.nav_market).setChecked(true);

            } else if (fragmentClass.equals(InventoryFragment.class)) {
                navigationMenu.findItem(R.id.nav_inventory).setChecked(true);

            } else if (fragmentClass.equals(TradeOffersFragment.class)) {
                navigationMenu.findItem(R.id.nav_tradeoffers).setChecked(true);

            } else if (fragmentClass.equals(FavoritesFragment.class)) {
                navigationMenu.findItem(R.id.nav_tradeoffers_favorite).setChecked(true);

            } else if (fragmentClass.equals(ProfileFragment.class)) {
                navigationMenu.findItem(R.id.nav_tradeoffers_profile).setChecked(true);

            } else if (fragmentClass.equals(ReferralCodeFragment.class)) {
                navigationMenu.findItem(R.id.nav_referral_code).setChecked(true);

            } else {
                isUpdated = super.onUpdateSelectedNavigationMenuItem(currentFragment, navigationMenu);
            }
        }

        return isUpdated;
    }

    @Override
    protected boolean onCreateNavigationMenu(Menu menu) {
        super.onCreateNavigationMenu(menu);
        // The base menu is built first, then the app drawer entries are inflated into the same
        // menu.
        getMenuInflater().inflate(R.menu.activity_main_drawer, menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Fragment entries swap the content in place, while settings and debug open separate
        // activities and logout shows the logout dialog; unknown ids go to the base class.
        boolean isHandled = true;

        int id = item.getItemId();

        if (id == R.id.nav_dashboard) {
            replaceFragment(MainDashboard.class);

        } else if (id == R.id.nav_market) {
            replaceFragment(MarketFragment.class);

        } else if (id == R.id.nav_inventory) {
            replaceFragment(InventoryFragment.class);

        } else if (id == R.id.nav_tradeoffers) {
            replaceFragment(TradeOffersFragment.class);

        } else if (id == R.id.nav_tradeoffers_favorite) {
            replaceFragment(FavoritesFragment.class);

        } else if (id == R.id.nav_tradeoffers_profile) {
            replaceFragment(ProfileFragment.class);

        } else if (id == R.id.nav_referral_code) {
            replaceFragment(ReferralCodeFragment.class);

        } else if (id == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));

        } else if (id == R.id.nav_logout) {
            LogoutDialogFragment.show(getSupportFragmentManager());

        } else if (id == R.id.nav_debug) {
            startActivity(new Intent(this, DebugActivity.class));

        } else {
            isHandled = super.onNavigationItemSelected(item);
        }

        return isHandled;
    }

    @Override
    protected void setupFragmentTransition(FragmentTransaction fragmentTransaction, Fragment fragment) {
        // Every fragment swap fades, and any tab layout in the window is hidden on each swap.
        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        TabLayout tabLayout = getWindow().findViewById(R.id.tabLayout);
        if (tabLayout != null)
            tabLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("eu.solvator.pubgtrading.app.MainActivity");
        super.onResume();

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        // Reports the visible fragment to analytics under a fixed screen name; these names are the
        // same strings handleIntent accepts, for example TradeOffersFragment is reported as
        // "TradeOfferFragment". Fragments outside the seven set no screen name.
        Class<? extends Fragment> fragmentClass = getCurrentFragment().getClass();

        if (fragmentClass.equals(MainDashboard.class)) {
            analytics.setCurrentScreen(this, "DashboardFragment", null);

        } else if (fragmentClass.equals(MarketFragment.class)) {
            analytics.setCurrentScreen(this, "MarketFragment", null);

        } else if (fragmentClass.equals(InventoryFragment.class)) {
            analytics.setCurrentScreen(this, "InventoryFragment", null);

        } else if (fragmentClass.equals(TradeOffersFragment.class)) {
            analytics.setCurrentScreen(this, "TradeOfferFragment", null);

        } else if (fragmentClass.equals(FavoritesFragment.class)) {
            analytics.setCurrentScreen(this, "TradeOfferFavoriteFragment", null);

        } else if (fragmentClass.equals(ProfileFragment.class)) {
            analytics.setCurrentScreen(this, "ProfileFragment", null);

        } else if (fragmentClass.equals(ReferralCodeFragment.class)) {
            analytics.setCurrentScreen(this, "ReferralCodeFragment", null);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a result for request code 1, the activity closes if no session id is stored by
        // then.
        if (1 == requestCode) {
            String sessionId = AppData.GETTER.get().getLastSessionId();

            if (sessionId == null || sessionId.isEmpty()) {
                finish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to the running activity switches fragments the same way as at
        // launch.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // FRAGMENT_CLASS holds a screen name, not a class name; unrecognized names leave the
        // current fragment unchanged.
        if (intent.hasExtra("FRAGMENT_CLASS")) {
            String fragmentName = intent.getStringExtra("FRAGMENT_CLASS");

            if ("DashboardFragment".equals(fragmentName)) {
                replaceFragment(MainDashboard.class);

            } else if ("MarketFragment".equals(fragmentName)) {
                replaceFragment(MarketFragment.class);

            } else if ("InventoryFragment".equals(fragmentName)) {
                replaceFragment(InventoryFragment.class);

            } else if ("TradeOfferFragment".equals(fragmentName)) {
                replaceFragment(TradeOffersFragment.class);

            } else if ("TradeOfferFavoriteFragment".equals(fragmentName)) {
                replaceFragment(FavoritesFragment.class);

            } else if ("ProfileFragment".equals(fragmentName)) {
                replaceFragment(ProfileFragment.class);

            } else if ("ReferralCodeFragment".equals(fragmentName)) {
                replaceFragment(ReferralCodeFragment.class);

            }

            // The origin is logged only when a fragment was requested, since this check sits
            // inside the FRAGMENT_CLASS branch.
            if (intent.hasExtra("FRAGMENT_CLASS_FROM")) {
                Bundle bundle = new Bundle();
                bundle.putString("origin", intent.getStringExtra("FRAGMENT_CLASS_FROM"));
                FirebaseAnalytics.getInstance(this).logEvent("open_app_from_notification", bundle);
            }

        }
    }

    @Override
    protected void onStart() {
        // Marks the start time before super, like the create and resume hooks.
        AppStartTrace.setLauncherActivityOnStartTime("eu.solvator.pubgtrading.app.MainActivity");
        super.onStart();
    }
}
