/*
 * Base for the app's screens. onCreate calls setLayout, initViews, initData and initListeners in
 * that fixed order, so subclasses can rely on views existing before data loading and listener
 * setup. The class is also the click listener that subclasses register. dispatchTouchEvent hides
 * the soft keyboard when a touch starts outside the currently focused EditText.
 */
package com.evnorix.box.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * activity基类
 */
public abstract class BaseActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate, before any subclass init method runs.
     */
    protected Context context;

    /**
     * 点击任意空白区域时隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only the start of a gesture is checked, and the event is always passed on, so the touch
        // still reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    protected abstract void setLayout();

    /**
     * 打开指定的Activity
     */
    protected void launchActivity(Class<?> target) {
        // Delegates with a null bundle, so no extras are added.
        launchActivity(target, null);
    }

    /**
     * 打开指定的Activity
     */
    protected void launchActivity(Class<?> target, Bundle b) {
        Intent intent = new Intent();
        intent.setClass(this, target);
        if (b != null) {
            intent.putExtras(b);
        }
        this.startActivity(intent);
    }


    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void initListeners();

    /**
     * The return type is inferred from the assignment, so a mismatch between the id's view type
     * and the variable throws ClassCastException at the call site.
     */
    @SuppressWarnings("unchecked")
    protected <A extends View> A findView(int id) {
        return (A) findViewById(id);
    }

    /**
     * Determines if the touch is outside the given focused EditText
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Any focus other than an EditText, or no focus at all, never hides the keyboard.
        if ((v == null) || !(v instanceof EditText)) {
            return false;
        } else {
            int[] loc = {0, 0};
            v.getLocationInWindow(loc);
            int left = loc[0];
            int top = loc[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();

            float x = event.getX();
            float y = event.getY();

            // The comparisons are strict, so a touch exactly on an edge counts as outside. With
            // left 0 and width 100, x = 100 returns true.
            return !(x > left) || !(x < right) || !(y > top) || !(y < bottom);
        }
    }

    /**
     * Hides software keyboard
     */
    private void hideSoftInput(IBinder windowToken) {
        // A view that is not attached has no window token, in which case nothing is hidden.
        if (windowToken != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order is fixed: the layout must be set before initViews can find views, and initData
        // and initListeners use the fields that initViews fills.
        context = this;
        setLayout();
        initViews();
        initData();
        initListeners();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
