/*
 * Callback for a click on a view, reporting the view and its position.
 */
package com.evnorix.box.callback;

import android.view.View;

/**
 * view的点击监听(位置)
 */

public interface ViewPositionListener {

    void onViewClick(View view, int position);

}
