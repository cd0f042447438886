/*
 * Passes the context on to LinearLayoutManager and changes nothing else, so every default of the
 * parent applies.
 */
package com.evnorix.box.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The app's LinearLayoutManager, vertical unless the caller sets another orientation.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }
}
