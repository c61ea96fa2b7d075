package com.sydera.gimeiwallper.model_recomment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class RecommendPagerAdapter extends FragmentPagerAdapter {

    public RecommendPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        Fragment f = null;
        switch (position) {
            case 0:
                f = RecomVideoFragment.newInstance("", "");
                break;
        }
        return f;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
