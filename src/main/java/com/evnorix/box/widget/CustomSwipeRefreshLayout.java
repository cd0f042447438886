/*
 * A pull-to-refresh container that ignores a move until the finger has travelled downward at least
 * touchSlop pixels from where it went down. Once that distance is reached, the normal
 * SwipeRefreshLayout interception decides, so small or upward drags stay with the child views.
 */
package com.evnorix.box.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    private int touchSlop;
    private float downY;
    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts at the system's scaled touch slop for this display; setTouchSlop can replace it
        // at any time.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getTouchSlop() {
        return touchSlop;
    }

    public void setTouchSlop(int touchSlop) {
        this.touchSlop = touchSlop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float currentY = ev.getY();
                // Upward travel gives a negative difference, so it is never intercepted here; with
                // slop 8 and a down at y=100, a move at y=105 returns false while y=110 goes on to
                // super.
                if (currentY - downY < touchSlop) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
