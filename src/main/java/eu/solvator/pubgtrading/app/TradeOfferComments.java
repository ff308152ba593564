/*
 * Builds the storage key for comments on one trade offer.
 */
package eu.solvator.pubgtrading.app;

public final class TradeOfferComments {

    public static String commentKeyFor(String tradeOfferId) {
        return "COMMENT_TRADE_OFFER_" + tradeOfferId;
    }
}
