/*
 * Turns the fragment's user-visible hint into callbacks: becoming visible sets hasBecomeVisible
 * and runs loadData through lazyLoad, and becoming hidden clears the flag and calls onInvisible.
 */
package com.evnorix.box.activity;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    //标识fragment当前是否对用户可见
    protected boolean hasBecomeVisible;

    protected void lazyLoad() {
        loadData();
    }

    protected void onInvisible() {
    }

    protected void loadData() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is read back after super stores it. Every call with true runs loadData again,
        // so a subclass may load several times.
        if (getUserVisibleHint()) {
            hasBecomeVisible = true;
            lazyLoad();
        } else {
            hasBecomeVisible = false;
            onInvisible();
        }
    }

}
