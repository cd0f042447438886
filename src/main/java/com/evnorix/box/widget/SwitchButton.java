/*
 * Keeps one checked flag. performClick and toggle both change it through setChecked, which
 * repaints and tells the listener, and onDraw reads the flag to colour the track and place the
 * knob.
 */
package com.evnorix.box.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * 开关。A tap toggles it; the track is blue with the knob on the right when checked, grey with
 * the knob on the left when not.
 */
public class SwitchButton extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private boolean checked;
    /**
     * At most one listener: setting another replaces it, and null removes it.
     */
    private OnCheckedChangeListener onCheckedChangeListener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        knobPaint.setColor(0xFFFFFFFF);
        // Clickable, so a tap reaches performClick even without an OnClickListener.
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    /**
     * The listener hears only real changes, whether from a tap or from here.
     */
    @Override
    public void setChecked(boolean checked) {
        // An unchanged value returns here, so calling setChecked with the current state, e.g. from
        // inside the listener, fires nothing and cannot loop.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        // Toggles before super.performClick, so an OnClickListener already sees the new state.
        toggle();
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wrap content gives 48 x 28 dp.
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (48 * density + 0.5f), widthMeasureSpec),
                resolveSize((int) (28 * density + 0.5f), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        // Half the height: the track ends are semicircles, and the knob centre sits one radius in
        // from either end.
        float radius = height / 2f;
        trackPaint.setColor(checked ? 0xFF3B8BE7 : 0xFFDDDDDD);
        trackRect.set(0, 0, getWidth(), height);
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);
        float knobX = checked ? getWidth() - radius : radius;
        // The knob radius is 2 dp less than the track ends, leaving a 2 dp rim, e.g. a 28 dp high
        // switch gives a 12 dp knob radius.
        canvas.drawCircle(knobX, radius, radius - 2 * getResources().getDisplayMetrics().density, knobPaint);
    }
}
