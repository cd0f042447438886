/*
 * A pill-shaped horizontal progress bar. A rounded background fills the whole view, and a rounded
 * bar inset by padding grows with progress divided by max. Values come from XML attributes with
 * defaults and can be changed later through setters that redraw.
 */
package com.evnorix.box.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evnorix.box.R;

public class MyProgressBar extends View {
    private int bgColor;
    private int max;
    private int padding;
    private int progress;
    private int progressColor;
    private Paint bgPaint;
    private Paint progressPaint;

    public MyProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MyProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes must be read before the paints are made, because bgPaint takes the background
        // color that was read.
        readAttributes(context, attrs);
        initPaints();
    }

    private void initPaints() {
        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);
        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // With null attrs, as from the one-argument constructor, every value takes its default:
        // max 100, progress 0, the two colors and padding 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.MyProgressBar);
        // 按 MyProgressBar 属性在 styleable 中的下标读取
        max = typedArray.getInteger(R.styleable.MyProgressBar_mpb3Max, 100);
        progress = typedArray.getInteger(R.styleable.MyProgressBar_mpb4Progress, 0);
        bgColor = typedArray.getColor(R.styleable.MyProgressBar_mpb1BgColor,
                0xFFEDEDED);
        progressColor = typedArray.getColor(
                R.styleable.MyProgressBar_mpb2ProgressColor, 0xFF3B8BE7);
        padding = typedArray.getDimensionPixelSize(
                R.styleable.MyProgressBar_mpb0Padding, 0);
        // The TypedArray must be recycled once the values have been copied out.
        typedArray.recycle();
    }

    private void drawBackground(Canvas canvas) {
        int height = getHeight();
        // Odd sizes are reduced by one so that halving is exact: a height of 25 becomes 24, giving
        // cap radius 12.
        if (height % 2 != 0) {
            height--;
        }
        int width = getWidth();
        if (width % 2 != 0) {
            width--;
        }
        // Two end circles joined by a rectangle form the pill; for width 200 and height 24, the
        // circles are centred at x 12 and 188 and the rectangle spans 12 to 188.
        canvas.drawCircle(height / 2, height / 2, height / 2, bgPaint);
        canvas.drawCircle(width - height / 2, height / 2, height / 2, bgPaint);
        canvas.drawRect(new RectF(height / 2, 0, width - height / 2, height),
                bgPaint);
    }

    private void drawProgress(Canvas canvas) {
        int width = getWidth();
        if (width % 2 != 0) {
            width--;
        }
        float percentage = 0;
        // A max of 0 leaves percentage at 0, so only the left cap of the fill is drawn.
        if (max != 0) {
            percentage = 1.0f * progress / max;
        }
        int rectHeight = getHeight() - padding * 2;
        if (rectHeight % 2 != 0) {
            rectHeight--;
        }
        // One cap diameter is subtracted because each cap adds half a height beyond the rectangle.
        // Width 200, height 24 and padding 2 give rectHeight 20 and maxWidth 176; progress 50 of
        // 100 gives 88, so the fill spans x 2 to 110.
        float maxWidth = width - padding * 2 - rectHeight;
        float progressWidth = maxWidth * percentage;
        // At zero progress both caps fall on the same spot and show a single dot of diameter
        // rectHeight.
        canvas.drawCircle(padding + rectHeight / 2, padding + rectHeight / 2,
                rectHeight / 2, progressPaint);
        canvas.drawCircle(padding + rectHeight / 2 + progressWidth, padding
                + rectHeight / 2, rectHeight / 2, progressPaint);
        canvas.drawRect(
                new RectF(padding + rectHeight / 2, padding, padding
                        + rectHeight / 2 + progressWidth, padding + rectHeight),
                progressPaint);
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getMax() {
        return max;
    }

    public int getPadding() {
        return padding;
    }

    /**
     * Truncated to a whole percent: progress 1 of 3 gives 33, and a max of 0 gives 0.
     */
    public int getPercentage() {
        if (max == 0)
            return 0;
        return (int) (100.0 * progress / max);
    }

    public int getProgress() {
        return progress;
    }

    public int getProgressColor() {
        return progressColor;
    }

    /**
     * 绘制
     *
     * @see View#onDraw(Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The progress color is applied to the paint on every draw, so its setter only has to
        // invalidate; the background color is applied to its paint in setBgColor instead.
        progressPaint.setColor(progressColor);
        drawBackground(canvas);
        drawProgress(canvas);
    }

    /**
     * 测量
     *
     * @see View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizing is left entirely to the default View measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        bgPaint.setColor(bgColor);
        invalidate();
    }

    public void setMax(int max) {
        // max and progress have no range check; progress 150 of max 100 makes the fill 1.5 times
        // maxWidth.
        this.max = max;
        invalidate();
    }

    public void setPadding(int padding) {
        // This single-value padding is the view's own field and only insets the progress fill; the
        // four-argument View padding is separate.
        this.padding = padding;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }
}
