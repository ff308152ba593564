package eu.solvator.utils.ui.activity.navigation;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import eu.solvator.pubgtrading.app.R;

/**
 * An activity with a toolbar, a tab layout under it (hidden until a fragment shows it), a
 * navigation drawer and one fragment as content. The main fragment is shown on first creation;
 * after each fragment change the drawer's checked item is updated.
 */
public abstract class NavigationActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.utils_activity_navigation);

        Toolbar toolbar = findViewById(R.id.utils_toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.utils_drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.utils_navigation_drawer_open, R.string.utils_navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        ((ImageView) navigationView.getHeaderView(0).findViewById(R.id.imageViewAppIcon))
                .setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.textViewAppTitle))
                .setText(getApplicationInfo().loadLabel(getPackageManager()));
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                drawerLayout.closeDrawer(GravityCompat.START);
                return NavigationActivity.this.onNavigationItemSelected(item);
            }
        });
        // Without a menu there is nothing to open the drawer for.
        if (!onCreateNavigationMenu(navigationView.getMenu()))
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        if (savedInstanceState == null)
            replaceFragment(getMainFragmentClass());
        else
            onUpdateSelectedNavigationMenuItem(getCurrentFragment(), navigationView.getMenu());
    }

    public void setNavigationHeaderBackground(int drawableRes) {
        navigationView.getHeaderView(0).setBackgroundResource(drawableRes);
    }

    protected abstract Class<? extends Fragment> getMainFragmentClass();

    /**
     * Fills the drawer's menu; false leaves the drawer closed and locked.
     */
    protected boolean onCreateNavigationMenu(Menu menu) {
        return false;
    }

    /**
     * Checks the drawer item of the current fragment; true when one was checked. This base knows
     * no items.
     */
    protected boolean onUpdateSelectedNavigationMenuItem(Fragment currentFragment, Menu navigationMenu) {
        return false;
    }

    /**
     * Called for a drawer item tap after the drawer starts closing; true when handled.
     */
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Shows a new fragment of the class as the content, in place of the current one.
     */
    public void replaceFragment(Class<? extends Fragment> fragmentClass) {
        Fragment fragment = Fragment.instantiate(this, fragmentClass.getName());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        setupFragmentTransition(fragmentTransaction, fragment);
        fragmentTransaction.replace(R.id.utils_fragment_container, fragment).commit();
        onUpdateSelectedNavigationMenuItem(fragment, navigationView.getMenu());
    }

    /**
     * Lets a subclass set animations on the transaction that shows the fragment.
     */
    protected void setupFragmentTransition(FragmentTransaction fragmentTransaction, Fragment fragment) {
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.utils_fragment_container);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }
}
