package com.symetor.ecpmobile.ecpbase.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.symetor.ecpmobile.ecpbase.base.ECPBaseFragment;

import java.util.List;

/**
 * Pages a list of support fragments that subclasses supply through the fragments field, and can
 * use each ECPBaseFragment's tag as its page title. Positions past the end of the list fall back
 * to the first fragment.
 */
public class ECPFragmentPagerAdapter extends FragmentPagerAdapter {
    protected List<Fragment> fragments;
    /**
     * False by default, so getPageTitle defers to the superclass.
     */
    private boolean useFragmentTitles;

    protected ECPFragmentPagerAdapter() {
        super(null);
    }

    /**
     * Uses the given FragmentManager; subclasses must fill fragments before getCount or getItem is
     * called.
     */
    protected ECPFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // An index at or beyond the size returns the first fragment; e.g. position 5 with three
        // fragments yields fragments.get(0), and an empty list throws here.
        if (position < fragments.size()) {
            return fragments.get(position);
        }
        return fragments.get(0);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Pages that are not ECPBaseFragment, or any page while the flag is off, get the
        // superclass title.
        if (useFragmentTitles && getItem(position) instanceof ECPBaseFragment) {
            return ((ECPBaseFragment) getItem(position)).getFragmentTag();
        }
        return super.getPageTitle(position);
    }
}
