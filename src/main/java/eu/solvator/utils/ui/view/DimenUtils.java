package eu.solvator.utils.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import eu.solvator.pubgtrading.app.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Unit conversions and small view helpers.
 */
public class DimenUtils {

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Reads a tag stored by setTag under the given key; null when none is stored.
     */
    public static Object getTag(View view, String key) {
        return getTags(view).get(key);
    }

    /**
     * Stores a tag on the view under a string key, beside any tags stored under other keys.
     */
    public static void setTag(View view, String key, Object value) {
        getTags(view).put(key, value);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> getTags(View view) {
        Map<String, Object> tags = (Map<String, Object>) view.getTag(R.id.utils_tag_keyed);
        if (tags == null) {
            tags = new HashMap<>();
            view.setTag(R.id.utils_tag_keyed, tags);
        }
        return tags;
    }

    /**
     * The activity the view's context belongs to, or null when it has none.
     */
    public static Activity getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Draws a view that is not shown anywhere into a bitmap of the image view's size and shows the
     * bitmap in the image view. With waitForLayout, an image view that has no width yet (not laid
     * out, or hidden) is drawn into as soon as a layout gives it one; otherwise the screen width is
     * used. An image view with no height gets a height of 200dp.
     */
    public static void drawToImageView(final Context context, final View view, final ImageView imageView, boolean waitForLayout) {
        if (waitForLayout && imageView.getWidth() == 0) {
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (imageView.getWidth() == 0) return;
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    drawToImageView(context, view, imageView, false);
                }
            });
            return;
        }

        int width = imageView.getWidth() > 0 ? imageView.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        int height = imageView.getHeight() > 0 ? imageView.getHeight() : (int) dpToPx(context, 200);

        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        imageView.setImageBitmap(bitmap);
    }
}
