package com.sydera.gimeiwallper.model_home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments, titled by index from tabs. list and tabs must be the same
 * length, since SlidingTabLayout reads one title per page.
 */
public class LocalPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;
    private String[] tabs;

    public LocalPagerAdapter(FragmentManager fm, List<Fragment> list, String[] tabs) {
        super(fm);
        this.list = list;
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }
}
