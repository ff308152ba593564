/*
 * Holds one price-history sample: a date, a price and a count. The date is exposed as the x value
 * and the price as the y value of a GraphView data point. Serializable so a list of points can be
 * stored inside a serialized MarketGraph.
 */
package eu.solvator.pubgtrading.app.utils.wrapper;

import com.jjoe64.graphview.series.DataPointInterface;

import java.io.Serializable;
import java.util.Date;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepClassMembers;
import proguard.annotation.KeepName;

@Keep
@KeepClassMemberNames
@KeepClassMembers
@KeepName
public class MarketGraphPoint implements DataPointInterface, Serializable {

    private double x, y;
    private int count;
    private Date date;

    public MarketGraphPoint(Date date, double y, int count) {
        // x is the date in epoch milliseconds, so the graph's x axis is time. A null date throws
        // NullPointerException here.
        this.x = date.getTime();
        this.y = y;
        this.count = count;
        this.date = date;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    public int getCount() {
        return count;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public String toString() {
        return "MarketGraphPoint{" +
                "x=" + x +
                ", y=" + y +
                ", count=" + count +
                ", date=" + date +
                '}';
    }
}
