package com.evnorix.box.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    List<Fragment> fragments;
    /**
     * The list is kept as given, not copied, so later changes the caller makes to it change the
     * count getCount reports.
     */
    public SectionsPagerAdapter(FragmentManager fm,List<Fragment> fragments) {
        super(fm);
        this.fragments=fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
     }
    @Override
    public int getCount() {

        return fragments.size();
    }

}
