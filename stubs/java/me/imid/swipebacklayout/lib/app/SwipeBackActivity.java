/*
 * Stand-in for SwipeBackLayout's SwipeBackActivity (me.imid.swipebacklayout), which no registry
 * serves, written from the app's calls. The app calls no member of it; BaseActivity extends it and
 * its screens use getSupportFragmentManager, so it is a plain FragmentActivity (no swipe-to-close
 * gesture).
 */
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;

/**
 * Empty, unlike the library's class, which also has getSwipeBackLayout, setSwipeBackEnable and
 * scrollToFinishActivity.
 */
public class SwipeBackActivity extends FragmentActivity {
}
