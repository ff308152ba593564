/*
 * Draws a horizontal bar of five equal-width colored segments with labels beneath and a black
 * marker placed from itemFloat. The segment bounds 0, 0.07, 0.15, 0.37, 0.44 and 1 each get one
 * fifth of the width, so values are scaled linearly within their own segment rather than across
 * the whole bar. onSizeChanged computes every size onDraw uses, and setItemFloat only stores the
 * value without requesting a redraw.
 */
package eu.solvator.pubgtrading.app.inventory;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.utils.ui.view.DimenUtils;

public class ItemFloatView extends View {

    private final Paint paint = new Paint();

    private float itemFloat;
    private float barHeight;
    private float bucketWidth;
    private float textOffset;
    private float markerWidth;
    private float textSize;

    private final static int colorTierFive = Color.parseColor("#F44336");
    private final static int colorTierFour = Color.parseColor("#FF9800");
    private final static int colorTierThree = Color.parseColor("#FFEB3B");
    private final static int colorTierTwo = Color.parseColor("#8BC34A");
    private final static int colorTierOne = Color.parseColor("#4CAF50");

    public ItemFloatView(Context context) {
        super(context);
    }

    public ItemFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getItemFloat() {
        return itemFloat;
    }

    public void setItemFloat(float itemFloat) {
        this.itemFloat = itemFloat;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // w / 5 is integer division, so a width of 503 px gives segments of 100 px.
        bucketWidth = w / 5;
        barHeight = DimenUtils.dpToPx(getContext(), 20);
        textOffset = DimenUtils.dpToPx(getContext(), 15);
        markerWidth = DimenUtils.dpToPx(getContext(), 2);
        textSize = getResources().getDimensionPixelSize(R.dimen.floatView_text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw bar
        paint.setColor(colorTierOne);
        canvas.drawRect(0, 0, bucketWidth, barHeight, paint);
        paint.setColor(colorTierTwo);
        canvas.drawRect(bucketWidth, 0, 2 * bucketWidth, barHeight, paint);
        paint.setColor(colorTierThree);
        canvas.drawRect(2 * bucketWidth, 0, 3 * bucketWidth, barHeight, paint);
        paint.setColor(colorTierFour);
        canvas.drawRect(3 * bucketWidth, 0, 4 * bucketWidth, barHeight, paint);
        paint.setColor(colorTierFive);
        canvas.drawRect(4 * bucketWidth, 0, 5 * bucketWidth, barHeight, paint);

        // draw text
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        // Each segment label is centered by starting at the segment's midpoint minus half the
        // measured text width.
        canvas.drawText("", bucketWidth / 2 - paint.measureText("") / 2, barHeight + textOffset, paint);
        canvas.drawText("", bucketWidth + bucketWidth / 2 - paint.measureText("") / 2, barHeight + textOffset, paint);
        canvas.drawText("", 2 * bucketWidth + bucketWidth / 2 - paint.measureText("") / 2, barHeight + textOffset, paint);
        canvas.drawText("WW", 3 * bucketWidth + bucketWidth / 2 - paint.measureText("WW") / 2, barHeight + textOffset, paint);
        canvas.drawText("", 4 * bucketWidth + bucketWidth / 2 - paint.measureText("") / 2, barHeight + textOffset, paint);

        paint.setColor(Color.LTGRAY);
        // Boundary labels are left-aligned at the start, centered on each inner boundary and
        // right-aligned at the end, so none is clipped at the view edges.
        canvas.drawText("0", 0, barHeight + textOffset, paint);
        canvas.drawText("0.07", bucketWidth - paint.measureText("0.07") / 2, barHeight + textOffset, paint);
        canvas.drawText("0.15", 2 * bucketWidth - paint.measureText("0.15") / 2, barHeight + textOffset, paint);
        canvas.drawText("0.37", 3 * bucketWidth - paint.measureText("0.37") / 2, barHeight + textOffset, paint);
        canvas.drawText("0.44", 4 * bucketWidth - paint.measureText("0.44") / 2, barHeight + textOffset, paint);
        canvas.drawText("1", 5 * bucketWidth - paint.measureText("1"), barHeight + textOffset, paint);

        // draw marker
        paint.setColor(Color.BLACK);
        float x;

        // Each branch maps its interval onto one segment, so 0.10 gives 1 + 0.03 / 0.08 = 1.375
        // segments, which is 137.5 px at 100 px per segment, and values from 0.44 to 1 spread over
        // the last segment.
        if (itemFloat < 0.07f)
            x = (bucketWidth * itemFloat / 0.07f);
        else if (itemFloat < 0.15f)
            x = (bucketWidth + (itemFloat - 0.07f) * bucketWidth / 0.08f);
        else if (itemFloat < 0.37f)
            x = (bucketWidth * (itemFloat - 0.15f) / 0.22f + 2 * bucketWidth);
        else if (itemFloat < 0.44f)
            x = (bucketWidth * (itemFloat - 0.37f) / 0.07f + 3 * bucketWidth);
        else
            x = (bucketWidth * (itemFloat - 0.44f) / 0.56f + 4 * bucketWidth);

        // The marker is markerWidth wide, centered on x, and as tall as the bar.
        canvas.drawRect(x - markerWidth / 2, 0, x + markerWidth / 2, barHeight, paint);
    }

}
