package eu.solvator.pubgtrading.app.utils.wrapper;

import eu.solvator.java.utils.log.Logger;
import eu.solvator.utils.HtmlFormatter;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepClassMembers;
import proguard.annotation.KeepName;

@Keep
@KeepClassMemberNames
@KeepClassMembers
@KeepName
public class MarketGraph implements Serializable {

    private static final String LOG_TAG = "MarketGraph";
    /**
     * SimpleDateFormat is not thread-safe, and these shared instances must not be used from
     * several threads at once.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat("MMM dd yyyy HH", Locale.ENGLISH);
    private static final SimpleDateFormat textFormat = new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH);
    private static final SimpleDateFormat showFormat = new SimpleDateFormat("MMM dd", Locale.ENGLISH);
    private final ArrayList<MarketGraphPoint> priceHistory;
    private final double itemPriceChange;

    /**
     * Computes the percentage change of the average price of the last month
     * against the month before it.
     */
    public MarketGraph(ArrayList<MarketGraphPoint> priceHistory) {
        this.priceHistory = priceHistory;

        Double change;
        try {
            ArrayList<MarketGraphPoint> last = getLastMonth();
            ArrayList<MarketGraphPoint> preLast = getLastSecondMonth();

            double lastPriceMoney = 0;
            for (MarketGraphPoint point : last) lastPriceMoney += point.getY();

            double preLastPriceMoney = 0;
            for (MarketGraphPoint point : preLast) preLastPriceMoney += point.getY();

            lastPriceMoney /= last.size();
            preLastPriceMoney /= preLast.size();

            double priceDifference = lastPriceMoney / preLastPriceMoney - 1;
            // An empty month gives NaN, which stays the marker instead of rounding to 0.
            change = Double.isNaN(priceDifference) ? null : (double) Math.round(priceDifference * 1000) / 10;
        } catch (Exception e) {
            Logger.e(LOG_TAG, "<init>", e);
            change = null;
        }
        // NaN marks a change that could not be computed, and getItemPriceChange then returns an
        // empty string.
        itemPriceChange = change == null ? Double.NaN : change;
    }

    /**
     * Returns null on any parse failure instead of throwing, so callers must handle a missing
     * graph.
     */
    public static MarketGraph parse(Element element) {
        MarketGraph marketGraph;
        try {
            final String text = element.toString();
            final String markerText = "var line1=";
            // skips the marker and the two opening brackets of the points array
            final String[] points = text.substring(text.lastIndexOf(markerText) + markerText.length() + 2, text.lastIndexOf("]];")).split(Pattern.quote("]") + "," + Pattern.quote("["));

            ArrayList<MarketGraphPoint> priceHistory = new ArrayList<>();
            for (String point : points) {
                // Each point arrives as "date",price,"count". The quotes are stripped before
                // splitting, and a price containing a comma would shift the fields.
                final String[] fields = point.replace("\"", "").split(",");
                priceHistory.add(new MarketGraphPoint(
                        format.parse(fields[0]),
                        Double.parseDouble(fields[1]),
                        Integer.parseInt(fields[2])));
            }

            marketGraph = new MarketGraph(priceHistory);
        } catch (Exception e) {
            marketGraph = null;
        }
        return marketGraph;
    }

    public static SimpleDateFormat getTextFormat() {
        return textFormat;
    }

    public static SimpleDateFormat getShowFormat() {
        return showFormat;
    }

    /**
     * Negative changes are shown in red, positive ones in green and zero in white.
     */
    public CharSequence getItemPriceChange() {
        return Double.isNaN(itemPriceChange) ? ""
                : HtmlFormatter.fromHtml("<font color=" + (itemPriceChange < 0 ? "red" : itemPriceChange > 0 ? "green" : "white") + " >" + itemPriceChange + " %</font>");
    }

    public ArrayList<MarketGraphPoint> getPriceHistory() {
        return priceHistory;
    }

    /**
     * @return Points of the last week before the newest point.
     */
    public ArrayList<MarketGraphPoint> getLastWeek() {
        return getPointsByCalendar(Calendar.DAY_OF_YEAR, -7);
    }

    /**
     * @return Points of the last two weeks before the newest point.
     */
    public ArrayList<MarketGraphPoint> getLastTwoWeeks() {
        return getPointsByCalendar(Calendar.DAY_OF_YEAR, -14);
    }

    /**
     * @return Points of the last month before the newest point.
     */
    public ArrayList<MarketGraphPoint> getLastMonth() {
        return getPointsByCalendar(Calendar.MONTH, -1);
    }

    /**
     * @return Points of the last two months before the newest point.
     */
    public ArrayList<MarketGraphPoint> getLastTwoMonths() {
        return getPointsByCalendar(Calendar.MONTH, -2);
    }

    /**
     * @return Points of the last two months that are not in the last month.
     */
    public ArrayList<MarketGraphPoint> getLastSecondMonth() {
        ArrayList<MarketGraphPoint> points = getLastTwoMonths();
        points.removeAll(getLastMonth());
        return points;
    }

    /**
     * @param field  {@link Calendar} field to move by.
     * @param amount Amount of the field to move back from the newest point.
     * @return Points dated after the newest point's date moved by amount of field.
     */
    private ArrayList<MarketGraphPoint> getPointsByCalendar(int field, int amount) {
        // The newest point is assumed to be last, so the history must be in ascending date order.
        // The cut-off is exclusive: a point exactly at the boundary is left out.
        ArrayList<MarketGraphPoint> points = new ArrayList<>();
        if (getPriceHistory().size() == 0) return points;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getPriceHistory().get(getPriceHistory().size() - 1).getDate());
        calendar.add(field, amount);
        Date date = calendar.getTime();

        for (MarketGraphPoint point : getPriceHistory())
            if (point.getDate().after(date))
                points.add(point);

        return points;
    }
}
