/*
 * A CoordinatorLayout behavior for a footer view that moves it down by as many pixels as the app
 * bar has scrolled up, so the two hide together. For example, an app bar top of -50 translates the
 * footer 50 px down. Returning true tells the parent that the child's position changed.
 */
package com.evnorix.box.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class FooterBehavior extends CoordinatorLayout.Behavior<View> {
    public FooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        int dependencyY =  dependency.getTop();
        int translationY = Math.abs(dependencyY);
        child.setTranslationY(translationY);
        return true;
    }
}
