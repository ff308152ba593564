/*
 * Connects MarketListingActivity's ten @BindView fields to views under a given root and can clear
 * them again. The constructor looks up each id and assigns the view to the target's public field,
 * so the layout must hold every one of them with the declared type; the required lookup fails
 * otherwise, naming the field in its message. unbind sets all ten fields to null and forgets the
 * target.
 */
package eu.solvator.pubgtrading.app.market;

import android.support.annotation.CallSuper;
import android.support.v7.widget.CardView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.solvator.pubgtrading.app.R;

public class MarketListingActivity_ViewBinding<T extends MarketListingActivity> implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null marks the bindings as released.
     */
    protected T target;

    public MarketListingActivity_ViewBinding(T target, View source) {
        this.target = target;

        // The text argument only labels the field in the error raised when the view is missing or
        // has the wrong type.
        target.seekBarLayout = Utils.findRequiredViewAsType(source, R.id.seekBarLayout, "field 'seekBarLayout'", LinearLayout.class);
        target.textCurrentPrice = Utils.findRequiredViewAsType(source, R.id.textCurrentPrice, "field 'textCurrentPrice'", TextView.class);
        target.textMonthlyChange = Utils.findRequiredViewAsType(source, R.id.textMonthlyChange, "field 'textMonthlyChange'", TextView.class);
        target.seekBarText = Utils.findRequiredViewAsType(source, R.id.seekBarText, "field 'seekBarText'", TextView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
        target.cacheView = Utils.findRequiredViewAsType(source, R.id.cacheView, "field 'cacheView'", ImageView.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
        target.cardGraph = Utils.findRequiredViewAsType(source, R.id.cardGraph, "field 'cardGraph'", CardView.class);
        target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.seekBarLayout = null;
        target.textCurrentPrice = null;
        target.textMonthlyChange = null;
        target.seekBarText = null;
        target.seekBar = null;
        target.imageView = null;
        target.cacheView = null;
        target.webView = null;
        target.cardGraph = null;
        target.layout = null;

        // Dropping the target here is what makes any later unbind call throw.
        this.target = null;
    }
}
