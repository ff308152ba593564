/*
 * Serializable holder of one item's notification settings: upper and lower price bounds, upper and
 * lower change bounds, and an enabled flag. MarketItem stores it as a serialized database field.
 * It has only getters and setters, so a new instance starts with every bound at 0 and enabled
 * false.
 */
package eu.solvator.pubgtrading.app.utils.wrapper;

import java.io.Serializable;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepClassMembers;
import proguard.annotation.KeepName;

@Keep
@KeepClassMemberNames
@KeepClassMembers
@KeepName
public class MarketNotifications implements Serializable {

    private double priceHigher, priceLower, changeHigher, changeLower;
    private boolean enabled;

    public double getPriceHigher() {
        return priceHigher;
    }

    public void setPriceHigher(double priceHigher) {
        this.priceHigher = priceHigher;
    }

    public double getPriceLower() {
        return priceLower;
    }

    public void setPriceLower(double priceLower) {
        this.priceLower = priceLower;
    }

    public double getChangeHigher() {
        return changeHigher;
    }

    public void setChangeHigher(double changeHigher) {
        this.changeHigher = changeHigher;
    }

    public double getChangeLower() {
        return changeLower;
    }

    public void setChangeLower(double changeLower) {
        this.changeLower = changeLower;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
