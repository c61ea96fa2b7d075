/*
 * Supplies two pages of RecomVideoFragment: page 0 is created with empty arguments and page 1 with
 * the follow-list URL.
 */
package com.sydera.gimeiwallper.model_recomment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sydera.gimeiwallper.model_comment.URLContent;

public class RecommendPagerAdapter extends FragmentPagerAdapter {

    public RecommendPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        Fragment f = null;
        // Only positions 0 and 1 create a fragment, and any other position returns null; getCount
        // of 2 keeps the pager within them.
        switch (position) {
            case 0:
                f = RecomVideoFragment.newInstance("", "");
                break;
            case 1:
                f = RecomVideoFragment.newInstance(URLContent.URL_FOLLOW_LIST, "");
                break;
        }
        return f;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
