package eu.solvator.pubgtrading.app.utils.wrapper;

import java.util.ArrayList;

/**
 * One page of market search results and how many rows of it were skipped.
 */
public class MarketPage {

    private final ArrayList<MarketListing> items;
    private final int skippedCount;

    public MarketPage(ArrayList<MarketListing> items, int skippedCount) {
        this.items = items;
        this.skippedCount = skippedCount;
    }

    public ArrayList<MarketListing> getItems() {
        return items;
    }

    public int getSkippedCount() {
        return skippedCount;
    }
}
