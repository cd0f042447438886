/*
 * Converts dp to pixels using the density of the given context.
 */
package com.evnorix.box.utils;

import android.content.Context;

/**
 * dp与px转换
 */
public class DensityUtil {

    /**
     * Rounds to the nearest pixel, e.g. 10 dp at density 1.5 gives 15 px.
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast turns truncation into rounding.
        return (int) (dpValue * scale + 0.5f);
    }
}
