/*
 * Connects the six view fields of InventoryItemActivity to the views in its layout and clears them
 * again. The constructor looks up each view by id and requires it to be present and of the
 * expected type. unbind nulls the same fields and then drops the target, so a binding can be
 * released only once.
 */
package eu.solvator.pubgtrading.app.inventory;

import android.support.annotation.CallSuper;
import android.support.v7.widget.CardView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.solvator.pubgtrading.app.R;

public class InventoryItemActivity_ViewBinding<T extends InventoryItemActivity> implements Unbinder {

    protected T target;

    /**
     * Each lookup fails if the view is missing or has a different type. The text passed with it
     * names the field in that error.
     */
    public InventoryItemActivity_ViewBinding(T target, View view) {
        this.target = target;

        this.target.textCurrentPrice = Utils.findRequiredViewAsType(view, R.id.textCurrentPrice, "field 'textCurrentPrice'", TextView.class);
        this.target.textFloat = Utils.findRequiredViewAsType(view, R.id.textFloat, "field 'textFloat'", TextView.class);
        this.target.imageView = Utils.findRequiredViewAsType(view, R.id.imageView, "field 'imageView'", ImageView.class);
        this.target.webView = Utils.findRequiredViewAsType(view, R.id.webView, "field 'webView'", WebView.class);
        this.target.cardViewPrice = Utils.findRequiredViewAsType(view, R.id.cardViewPrice, "field 'cardViewPrice'", CardView.class);
        this.target.itemFloatView = Utils.findRequiredViewAsType(view, R.id.itemFloatView, "field 'itemFloatView'", ItemFloatView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds the target already cleared and throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.textCurrentPrice = null;
        target.textFloat = null;
        target.imageView = null;
        target.webView = null;
        target.cardViewPrice = null;
        target.itemFloatView = null;

        this.target = null;
    }

}
