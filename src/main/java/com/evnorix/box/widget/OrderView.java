/*
 * Draws two dashed segments that meet at a split point. setProgress stores progress and max and
 * calls invalidate, and onDraw recomputes the split on every frame from the current size, so a
 * resized view needs no extra call.
 */
package com.evnorix.box.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 等级进度虚线。A dashed line along the view's longer side: the part up to progress / max is
 * highlighted, the rest dimmed.
 */
public class OrderView extends View {

    private int progress;
    /**
     * Starts at 1, so a view drawn before setProgress shows a fraction of 0 of 1.
     */
    private int max = 1;
    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Dash and gap lengths are in pixels, so they are scaled by density to look alike on every
        // screen. Both paints share one effect instance.
        DashPathEffect dash = new DashPathEffect(new float[]{4 * density, 3 * density}, 0);
        donePaint.setColor(0xFF3B8BE7);
        donePaint.setPathEffect(dash);
        restPaint.setColor(0xFF999999);
        restPaint.setPathEffect(dash);
    }

    /**
     * A progress above max shows the whole line highlighted.
     */
    public void setProgress(int progress, int max) {
        this.progress = progress;
        this.max = max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clamped to 0..1, and 0 when max is zero or negative, e.g. progress 30 of max 120 gives
        // 0.25.
        float fraction = max > 0 ? Math.max(0f, Math.min(1f, progress / (float) max)) : 0f;
        // A square view counts as vertical.
        boolean vertical = getHeight() >= getWidth();
        // The stroke is as thick as the shorter side, so the line fills the view across its width.
        float thickness = vertical ? getWidth() : getHeight();
        donePaint.setStrokeWidth(thickness);
        restPaint.setStrokeWidth(thickness);
        if (vertical) {
            float x = getWidth() / 2f;
            // E.g. a 400 px tall view at fraction 0.25 splits at 100 px: highlighted from the top
            // down to 100, dimmed below.
            float split = getHeight() * fraction;
            canvas.drawLine(x, 0, x, split, donePaint);
            canvas.drawLine(x, split, x, getHeight(), restPaint);
        } else {
            float y = getHeight() / 2f;
            float split = getWidth() * fraction;
            canvas.drawLine(0, y, split, y, donePaint);
            canvas.drawLine(split, y, getWidth(), y, restPaint);
        }
    }
}
