package com.lanbeza.gardia;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Pager adapter of the device home: one page per saved device, the fragments it is given. Each
 * rebuild of the home page hands it new fragments, and those (not earlier ones) are shown.
 */
public class DevHomeFragmentClass extends FragmentStatePagerAdapter {

    private final Fragment[] mFragments;

    public DevHomeFragmentClass(FragmentManager fm, Fragment[] fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }
}
