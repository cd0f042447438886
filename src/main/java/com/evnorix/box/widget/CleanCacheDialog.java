/*
 * Stores the layout id at construction and inflates it in onCreate, which runs on the first
 * show(), so before that the dialog has no content views.
 */
package com.evnorix.box.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * A Dialog in the given style that shows the given layout; callers find its views once it is
 * shown.
 */
public class CleanCacheDialog extends Dialog {

    private final int layoutResId;

    public CleanCacheDialog(Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        this.layoutResId = layoutResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set once per dialog, after super.onCreate, because onCreate runs only on the first show.
        setContentView(layoutResId);
    }
}
