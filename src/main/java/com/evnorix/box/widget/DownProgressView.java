/*
 * A circular icon that shows a download's state, picked by style: 1 is a ring with a stop square
 * and a progress arc, 0 is a grey ring with pause bars and an arc, 3 is a right arrow, 4 is a
 * check mark, 5 is a bitmap, and any other value, including the starting 2, is a down arrow. All
 * geometry comes from the view's height only, so the icon is a square of that side at the left
 * edge. setProgress and setStyle update the fields that onDraw reads and then request a redraw.
 */
package com.evnorix.box.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.evnorix.box.R;

/**
 * @描述：下载进度的自定义View
 */
public class DownProgressView extends View {

    //进度条圆弧的起始点
    private int startAngle = -90;

    //进度的最大值
    private int max = 100;

    //进度条进度
    private int progress;

    //进度条的样式
    private int style = 2;

    //圆环的宽度
    private int ringWidth;

    //线段的宽度
    private int lineWidth;

    //角半径
    private int cornerRadius;

    //画笔
    private Paint paint;

    /**
     * A single rectangle reused for every shape in onDraw, so drawing allocates no rectangles.
     */
    private RectF rect;

    //主颜色
    private int primaryColor;

    //暂停按钮
    private int secondaryColor;

    /**
     * Loaded once in the constructor and drawn only by style 5.
     */
    private Bitmap bitmap;

    public DownProgressView(Context context) {
        this(context, null);
    }

    public DownProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //获取屏幕的当前分辨率
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // dp values are converted to pixels and truncated by the cast; at density 1.5, 1dp becomes
        // 1px and 2dp becomes 3px.
        ringWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);
        lineWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics);
        cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics);
        //设置画笔
        paint = new Paint();
        paint.setAntiAlias(true);
        rect = new RectF();
        //颜色
        primaryColor = getResources().getColor(R.color.color_3e86de);
        secondaryColor = getResources().getColor(R.color.color_999999);
        // The cast needs the resource to be a BitmapDrawable; any other drawable type throws
        // ClassCastException when the view is constructed.
        BitmapDrawable bmpDraw = (BitmapDrawable) getResources().getDrawable(R.mipmap.update);
        bitmap = bmpDraw.getBitmap();
    }

    /**
     * Shared setup for outline drawing; the outer circles in styles 1 and 0 pass half the ring
     * width.
     */
    private void prepareStroke(int color, int ringWidth) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public int getStyle() {
        return style;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //中心点x坐标
        int cx = getHeight() / 2;
        //中心点y坐标
        int cy = cx;
        //若为实样式的半径
        int r = cy - ringWidth / 2;
        // For height 40 with ringWidth 3, cx = cy = 20 and r = 20 - 1 = 19, which keeps the thin
        // outer circle inside the square.
        if (style == 1) {
            //度量样式
            prepareStroke(primaryColor, ringWidth / 2);
            //画外进度
            canvas.drawCircle(cx, cy, r, paint);

            // The stop square spans cx - cx/4 to cx + cx/4, so its side is a quarter of the
            // height; for height 40 it covers 15 to 25 on both axes.
            paint.setStyle(Paint.Style.FILL);
            // 画中心正方形stop
            rect.set(cx - cx / 4, cy - cy / 4, cx + cx / 4, cy + cy / 4);
            // The corner radius here is a fixed 4 px, not the density-scaled cornerRadius that the
            // pause bars use.
            canvas.drawRoundRect(rect, 4, 4, paint);

            // The arc stroke is wider than the outer ring, and its rectangle is inset by ringWidth
            // so that the arc sits just inside the outer circle.
            paint.setStrokeWidth(ringWidth + 3);
            paint.setStyle(Paint.Style.STROKE);
            //画进度弧
            rect.set(cx - r + ringWidth, cy - r + ringWidth, cx + r - ringWidth, cy + r - ringWidth);
            //画圆弧
            canvas.drawArc(rect, startAngle, max == 0 ? 0 : progress * 360 / max, false, paint);

        } else if (style == 0) {
            //中间
            prepareStroke(secondaryColor, ringWidth / 2);
            // In the paused style the outline, the bars and the arc are all drawn in the secondary
            // grey.
            canvas.drawCircle(cx, cy, r, paint);

            //画暂停按钮
            paint.setStyle(Paint.Style.FILL);
            // 第一个暂停线
            rect.set(cx - cx / 3, cy - cy / 3, cx - cx / 6, cy + cy / 3);
            // For height 40 the first bar spans x 14 to 17 and y 14 to 26; the second bar mirrors
            // it at x 23 to 26.
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            // 第二个暂停线
            rect.set(cx + cx / 6, cy - cy / 3, cx + cx / 3, cy + cy / 3);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

            paint.setStrokeWidth(ringWidth + 3);
            //画进度弧
            rect.set(cx - r + ringWidth, cy - r + ringWidth, cx + r
                    - ringWidth, cy + r - ringWidth);
            // Switched back to STROKE after the filled bars so that drawArc draws a line rather
            // than a filled segment.
            paint.setStyle(Paint.Style.STROKE);

            // The sweep uses integer math starting at the top (-90): progress 25 of max 100 gives
            // 90 degrees clockwise, and a max of 0 gives no arc.
            canvas.drawArc(rect, startAngle, max == 0 ? 0 : progress * 360 / max, false, paint);
        } else if (style == 4) {
            // Styles 4, 3 and the default share this ring: the radius cx - ringWidth/2 - 1 with
            // stroke ringWidth + 2 puts the outer edge of the stroke right at the view's edge.
            paint.setColor(primaryColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ringWidth + 2);

            canvas.drawCircle(cx, cy, cx - ringWidth / 2 - 1, paint);

            // drawLine always uses the stroke width, so the fill style only matters for what
            // follows; the lines come out lineWidth thick.
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(lineWidth);

            //对勾
            canvas.drawLine(cx / 2, cy, cx - cx / 8, cy + cx / 2, paint);
            // For height 40 the first stroke runs from (10,20) to (17,30) and this one from
            // (16,30) to (30,15); they overlap slightly at the bottom to form the tick.
            canvas.drawLine(cx - cx / 5, cy + cx / 2, cx + cx / 2, cy / 2 + cy / 4, paint);
        } else if (style == 3) {
            paint.setColor(primaryColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ringWidth + 2);

            canvas.drawCircle(cx, cy, cx - ringWidth / 2 - 1, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(lineWidth);
            //向右的箭头
            canvas.drawLine(cx, cy / 2, cx + cx / 2, cy + cx / 16, paint);
            canvas.drawLine(cx / 2, cy, cx + cx / 2, cy, paint);
            canvas.drawLine(cx, cy + cx / 2, cx + cx / 2, cy - cx / 16, paint);
        } else if(style == 5){
            // Filtering and dither are set on the shared paint and stay on for later draws in
            // other styles.
            paint.setFilterBitmap(true);
            paint.setDither(true);
            rect.set(0 , 0 ,getHeight() ,getHeight());
            // A null source rectangle scales the whole bitmap into the height-sided square.
            canvas.drawBitmap(bitmap ,null ,rect ,paint);
        }else {
            // This fallback also covers the starting style 2 and any other unmatched value.
            paint.setColor(primaryColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ringWidth + 2);

            canvas.drawCircle(cx, cy, cx - ringWidth / 2 - 1, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(lineWidth);
            //向下的箭头
            canvas.drawLine(cx + cx / 2, cy - cy / 9, cx - cx / 16, cy
                    + cx / 2, paint);
            // The vertical shaft runs from cy - cx/2 to cy + cx/2, and the two slanted strokes
            // come in from cx ± cx/2 to just past the centre line at the bottom.
            canvas.drawLine(cx, cy - cx / 2, cx, cy + cx / 2, paint);
            canvas.drawLine(cx - cx / 2, cy - cy / 9, cx + cx / 16, cy
                    + cx / 2, paint);
        }
    }

    public void setMax(int max) {
        // A max of 0 is accepted, and onDraw then draws no arc.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        // The current progress is not re-clamped against the new max, and no redraw is requested.
        this.max = max;
    }

    /**
     * Negative values throw; values above max are clamped to max. The arc is drawn again.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
        }
        invalidate();
    }

    public void setStyle(int style) {
        // Any non-negative value is stored; values that onDraw does not match draw the down arrow.
        if (style < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.style = style;
        invalidate();
    }
}
