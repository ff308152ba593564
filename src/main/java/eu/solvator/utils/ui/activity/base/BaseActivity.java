package eu.solvator.utils.ui.activity.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import eu.solvator.utils.ui.activity.ActivityOptions;

/**
 * Shows the up arrow in the action bar once the subclass has built its content; the arrow goes
 * back like the back key.
 */
public class BaseActivity extends AppCompatActivity {

    public BaseActivity(ActivityOptions options) {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
