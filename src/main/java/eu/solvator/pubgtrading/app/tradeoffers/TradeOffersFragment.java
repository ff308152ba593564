/*
 * Hosts the trade offer screens as two tabs, Latest and the default offer list, in a ViewPager
 * tied to the activity's TabLayout. The floating button in this layout starts the trade offer
 * launcher for the current session's Steam id. The menu adds a search item that opens the search
 * activity. The tab fragments live in the child fragment manager, and LatestTradeOffersFragment
 * finds this layout's floating button to hide it while scrolling.
 */
package eu.solvator.pubgtrading.app.tradeoffers;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.tradeoffers.launcher.TradeOfferLauncher;
import eu.solvator.pubgtrading.app.tradeoffers.search.TradeOfferSearchActivity;
import eu.solvator.pubgtrading.app.utils.offers.TradeOfferSession;
import eu.solvator.utils.ui.activity.fragment.BaseFragment;
import eu.solvator.utils.ui.activity.fragment.LoadingFragment;

public class TradeOffersFragment extends BaseFragment {

    public TradeOffersFragment() {
        // Needed so this fragment's search menu is inflated and its item selections arrive here.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tradeoffer, container, false);
        v.findViewById(R.id.floatingActionButtonOffers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Steam id from the session is passed as a string.
                TradeOfferLauncher.start(getContext(), String.valueOf(TradeOfferSession.getSteamId()));
            }
        });
        // The TabLayout belongs to the activity's window, not to this fragment's view, so it is
        // looked up there and made visible here.
        TabLayout tabLayout = getActivity().getWindow().findViewById(R.id.tabLayout);
        ViewPager viewPager = v.findViewById(R.id.viewPager);
        // The child fragment manager is used because the tab pages are fragments nested inside
        // this one.
        viewPager.setAdapter(new TabsPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(TabLayout.VISIBLE);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_tradeoffer, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            startActivity(new Intent(getContext(), TradeOfferSearchActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inner, not static, so getPageTitle can call the outer fragment's getString.
     */
    private class TabsPagerAdapter extends FragmentPagerAdapter {

        TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            LoadingFragment tab;
            // Position 0 is Latest and 1 is the default list; with getCount at 2, the null default
            // is not reached.
            switch (position) {
                case 0:
                    tab = new LatestTradeOffersFragment();
                    break;
                case 1:
                    tab = new TradeOfferListFragment();
                    break;
                default:
                    tab = null;
                    break;
            }
            return tab;
        }

        @Override
        public int getCount() {
            // Must stay in step with the cases in getItem and getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title;
            switch (position) {
                case 0:
                    title = TradeOffersFragment.this.getString(R.string.tradeoffers_tab_latest);
                    break;
                case 1:
                    title = TradeOffersFragment.this.getString(R.string.tradeoffers_tab_default);
                    break;
                default:
                    title = super.getPageTitle(position);
                    break;
            }
            return title;
        }
    }
}
