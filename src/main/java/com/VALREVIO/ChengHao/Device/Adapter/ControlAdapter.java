/*
 * Feeds the control screen's ViewPager from a fixed list of fragments, where page index equals
 * list index. The behavior flag goes straight to FragmentPagerAdapter, and the list is kept by
 * reference rather than copied.
 */
package com.VALREVIO.ChengHao.Device.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the control screen, in the order given.
 */
public class ControlAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public ControlAdapter(FragmentManager fragmentManager, int behavior, List<Fragment> fragments) {
        super(fragmentManager, behavior);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
