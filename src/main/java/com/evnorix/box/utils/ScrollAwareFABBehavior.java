/*
 * A CoordinatorLayout behavior that moves a floating action button in response to nested vertical
 * scrolls. onStartNestedScroll opts in to vertical scrolls. onNestedScroll then slides the button
 * down out of view when the content scrolls toward its end, and brings it back when the content
 * scrolls toward its start. The animatingOut flag is set and cleared by the hide animation's
 * listener, and it keeps repeated scroll events from restarting the hide while one is running.
 */
package com.evnorix.box.utils;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * Hides the floating action button while scrolling down and shows it again while scrolling up.
 */
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    private static final Interpolator interpolator = new FastOutSlowInInterpolator();
    private boolean animatingOut = false;

    /**
     * The (Context, AttributeSet) signature lets a layout name this behavior in an attribute; both
     * arguments are unused.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    // Moves the button down out of view, then makes it invisible
    private void animateOut(final FloatingActionButton button) {
        // Below API 14 no animation runs, and the button stays where it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The travel distance is the button's height plus its bottom margin, so a 56 px button
            // with a 16 px margin moves down 72 px; withLayer draws the button through a hardware
            // layer while the animation runs.
            ViewCompat.animate(button).translationY(button.getHeight() + getBottomMargin(button)).setInterpolator(interpolator).withLayer().setListener(new ViewPropertyAnimatorListener
                    () {
                @Override
                public void onAnimationStart(View view) {
                    // The flag stays true until onAnimationEnd or onAnimationCancel clears it. Only
                    // onAnimationEnd also makes the view INVISIBLE, so after a cancel the button
                    // stays VISIBLE.
                    animatingOut = true;
                }

                @Override
                public void onAnimationEnd(View view) {
                    animatingOut = false;
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(View view) {
                    animatingOut = false;
                }
            }).start();
        }
    }

    // Makes the button visible and moves it back into place
    private void animateIn(FloatingActionButton button) {
        // Visibility is restored first so that the slide back into place can be seen.
        button.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Clearing the listener stops the hide listener from running when this show animation
            // ends or is cancelled.
            ViewCompat.animate(button).translationY(0f).setInterpolator(interpolator).withLayer().setListener(null).start();
        }
    }

    private int getBottomMargin(View v) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            return ((ViewGroup.MarginLayoutParams) params).bottomMargin;
        }
        return 0;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton
            child, View directTargetChild, View target, int nestedScrollAxes) {
        // Returning true for vertical scrolls is what makes CoordinatorLayout call onNestedScroll
        // for them.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(
            CoordinatorLayout coordinatorLayout,
            FloatingActionButton child,
            View target,
            int dxConsumed,
            int dyConsumed,
            int dxUnconsumed,
            int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout,child,target,dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // dyConsumed is positive when the content scrolled toward its end; the visibility check
        // stops a hide from starting on a button that is already hidden.
        if (dyConsumed > 0 && !this.animatingOut && child.getVisibility() == View.VISIBLE) {
            this.animateOut(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            this.animateIn(child);
        }
    }
}
