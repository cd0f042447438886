/*
 * Draws five stars as paths. setStarMark clamps the mark and invalidates, and onMeasure asks for
 * five 12 dp cells. onDraw draws each star first with the empty paint, then again with the mark
 * paint inside a clip that covers only its filled share.
 */
package com.evnorix.box.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 星级。Shows a mark out of five as five stars, the last one filled in part, e.g. 3.5 fills three
 * stars and half of the fourth.
 */
public class StarBar extends View {

    private static final int STAR_COUNT = 5;

    private float starMark;
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One path is reused for every star, and buildStar rewrites it before each draw.
     */
    private final Path starPath = new Path();

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyPaint.setColor(0xFFEDEDED);
        markPaint.setColor(0xFFFFA800);
    }

    /**
     * Marks below 0 or above 5 show as 0 or 5.
     */
    public void setStarMark(float mark) {
        starMark = Math.max(0f, Math.min(STAR_COUNT, mark));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wrap content gives five stars of 12 dp side by side.
        int size = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
        // resolveSize keeps the wanted size unless the parent fixes or caps it.
        setMeasuredDimension(resolveSize(size * STAR_COUNT, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cells are square, the smaller of a fifth of the width and the full height, e.g. 300 x 40
        // px gives 40 px cells and leaves 100 px unused on the right.
        float cell = Math.min(getWidth() / (float) STAR_COUNT, getHeight());
        for (int i = 0; i < STAR_COUNT; i++) {
            buildStar(cell * i + cell / 2, cell / 2, cell / 2);
            canvas.drawPath(starPath, emptyPaint);
            // The share of star i to fill, e.g. with mark 3.5 stars 0 to 2 get 1, star 3 gets 0.5
            // and star 4 gets 0 and is skipped.
            float fill = Math.max(0f, Math.min(1f, starMark - i));
            if (fill > 0) {
                canvas.save();
                // The clip covers the left part of the cell in proportion to fill, so a partial
                // star is cut along a vertical edge.
                canvas.clipRect(cell * i, 0, cell * i + cell * fill, cell);
                canvas.drawPath(starPath, markPaint);
                canvas.restore();
            }
        }
    }

    /**
     * A five-pointed star with its top point up, the inner corners at 0.382 of the radius.
     */
    private void buildStar(float centerX, float centerY, float radius) {
        starPath.reset();
        for (int k = 0; k < 10; k++) {
            // Ten corners 36 degrees apart, starting straight up at -90 degrees.
            double angle = Math.toRadians(-90 + k * 36);
            // Even k are outer points and odd k inner ones, alternating to trace the star outline.
            float r = k % 2 == 0 ? radius : radius * 0.382f;
            float x = centerX + (float) (r * Math.cos(angle));
            float y = centerY + (float) (r * Math.sin(angle));
            if (k == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }
}
