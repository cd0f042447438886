/*
 * Callback for a long press on a view, reporting the view and its position.
 */
package com.evnorix.box.callback;

import android.view.View;

/**
 * view长按事件(位置)
 */

public interface ViewPositionCallback {

    void onViewLongClick(View view, int position);

}
