/*
 * Pages a fixed list of ready-made views: each page's key object is the view itself, added to the
 * container when the page is created and removed when it is destroyed. isViewFromObject compares
 * by identity, which matches because instantiateItem returns the same view it added.
 */
package com.symetor.ecpmobile.ecpbase.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Card:ViewPager的Adapter
 */

public class ECPViewPagerAdapter extends PagerAdapter {
    private List<View> pages;

    public ECPViewPagerAdapter() {
        // Starts with an empty ArrayList of pages.
        this(new ArrayList<View>());
    }

    public ECPViewPagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewGroup) container).removeView(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewGroup) container).addView(pages.get(position));
        // Returns the added view as the page key that destroyItem and isViewFromObject receive.
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
