/*
 * onDraw paints a translucent rectangle whose width follows progress, then calls super.onDraw, so
 * Button draws its text on top of the fill.
 */
package com.evnorix.box.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 下载按钮。A Button whose background fills from the left with the progress (0 to 100) under its
 * text.
 */
public class ProgressButton extends Button {

    private int progress;
    private final Paint progressPaint = new Paint();

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setColor(0x553B8BE7);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // E.g. progress 40 on a 300 px wide button fills 120 px. Values outside 0..100 are not
        // clamped here.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
        super.onDraw(canvas);
    }
}
