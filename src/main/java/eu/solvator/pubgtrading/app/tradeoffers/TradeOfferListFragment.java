package eu.solvator.pubgtrading.app.tradeoffers;

/**
 * The second tab: all trade offers, listed as LatestTradeOffersFragment lists the latest ones.
 */
public class TradeOfferListFragment extends LatestTradeOffersFragment {

    @Override
    protected TradeOfferAdapter.TradeOfferType getType() {
        return TradeOfferAdapter.TradeOfferType.DEFAULT;
    }
}
