/*
 * A stored chart point that pairs a date with a value for a user, persisted through the ORM fields
 * and drawn through the graph library's point interface. x holds the date in milliseconds and y
 * holds the value, so plotting needs no conversion. The ProGuard keep annotations preserve the
 * class and member names.
 */
package eu.solvator.pubgtrading.app.utils.wrapper;

import com.j256.ormlite.field.DatabaseField;
import com.jjoe64.graphview.series.DataPointInterface;

import eu.solvator.utils.data.database.DatabaseObject;
import eu.solvator.utils.data.database.singleton.DaoGetterFactory;
import eu.solvator.utils.data.getter.DatabaseDaoGetter;

import java.util.Date;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepClassMembers;
import proguard.annotation.KeepName;

@Keep
@KeepClassMemberNames
@KeepClassMembers
@KeepName
public class InventoryHistoryPoint extends DatabaseObject implements DataPointInterface {

    public static final DatabaseDaoGetter<InventoryHistoryPoint, Long> getter = DaoGetterFactory.create(InventoryHistoryPoint.class);

    @DatabaseField
    private double x;

    @DatabaseField
    private double y;

    @DatabaseField
    private Date date;

    @DatabaseField
    private String user;

    /**
     * Left empty for the ORM, which fills the fields itself when loading rows.
     */
    public InventoryHistoryPoint() {

    }

    public InventoryHistoryPoint(Date date, double value, String user) {
        // This is epoch milliseconds as a double, so a date of 1500 ms gives x = 1500.0. The same
        // instant is also kept as date.
        this.x = date.getTime();
        this.y = value;
        this.date = date;
        this.user = user;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    public Date getDate() {
        return date;
    }

    public String getUser() {
        return user;
    }

    @Override
    public String toString() {
        return "InventoryHistoryPoint{" +
                "x=" + x +
                ", y=" + y +
                ", user='" + user + '\'' +
                ", date=" + date +
                '}';
    }
}
