/*
 * Routes touches on a TextView to ClickableSpans. On press it finds the span under the finger,
 * then selects and highlights it; on release it calls that span's onClick and clears the highlight
 * and selection. The pressed spans and highlight stay in fields between events, so one instance
 * follows one touch sequence at a time. Every event is then handed on to Touch for scrolling.
 */
package com.evnorix.box.widget.ClickText;

import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextClickMovementMethod extends BaseMovementMethod {
    public final String TAG = TextClickMovementMethod.class.getSimpleName();
    /**
     * Set to false when a press lands on a span and to true when it does not.
     */
    private boolean allowParentTouch = true;
    private ClickableSpan[] pressedSpans;
    private int normalColor = Color.parseColor("#dedede");
    private int pressedColor = Color.parseColor("#ababab");

    private void setAllowParentTouch(boolean allow) {
        this.allowParentTouch = allow;
    }

    private BackgroundColorSpan highlightSpan;

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Maps the touch point into text layout coordinates by subtracting padding and adding
            // scroll; a tap at x=50 with 10 px left padding and scrollX 0 becomes layout x=40.
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();
            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // The zero-width range off..off returns spans that contain that character offset; only
            // the first one found is used.
            pressedSpans = spannable.getSpans(off, off, ClickableSpan.class);
            if (pressedSpans.length > 0) {
                setAllowParentTouch(false);
                Selection.setSelection(spannable,
                        spannable.getSpanStart(pressedSpans[0]), spannable.getSpanEnd(pressedSpans[0]));
                highlightSpan = new BackgroundColorSpan(pressedColor);
                // A new BackgroundColorSpan over the same range shows the pressed state, and its
                // reference is kept so a later event removes exactly this span.
                spannable.setSpan(highlightSpan,
                        spannable.getSpanStart(pressedSpans[0]), spannable.getSpanEnd(pressedSpans[0]),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                setAllowParentTouch(true);
            }

        } else if (action == MotionEvent.ACTION_MOVE) {

        } else if (action == MotionEvent.ACTION_UP) {
            if (pressedSpans.length > 0) {
                // The click fires on release, not on press, and uses the span recorded at DOWN;
                // MOVE events leave it unchanged.
                pressedSpans[0].onClick(textView);
                if (highlightSpan != null) spannable.removeSpan(highlightSpan);
            }
            Selection.removeSelection(spannable);
            textView.setBackgroundResource(android.R.color.transparent);
        } else {
            // Any other action, such as a cancel, drops the highlight without clicking.
            if (highlightSpan != null) spannable.removeSpan(highlightSpan);
            textView.setBackgroundResource(android.R.color.transparent);
        }

        // Returning Touch's result lets drag gestures still scroll the text.
        return Touch.onTouchEvent(textView, spannable, event);
    }

}
