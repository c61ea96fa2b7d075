/*
 * Shows two tabbed pages, downloads and local files, in a ViewPager bound to a SlidingTabLayout
 * with labels from R.array.local. The isShowCheck flag passes from newInstance through the
 * fragment arguments into initView, which reads it. initData then forwards it only to the
 * downloads page.
 */
package com.sydera.gimeiwallper.model_home.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFragment;
import com.sydera.gimeiwallper.model_home.adapter.LocalPagerAdapter;
import com.sydera.gimeiwallper.model_local.fragment.MyDownLoadFragment;
import com.sydera.gimeiwallper.model_local.fragment.MyLocalFragment;

import java.util.ArrayList;
import java.util.List;

public class LocalFragment extends BaseFragment {
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;
    private String[] tabs;
    private List<Fragment> list = new ArrayList<>();
    private int isShowCheck;

    /**
     * Stores the flag in the arguments Bundle so it survives when the system re-creates the
     * fragment. Creating the fragment with the plain constructor leaves getArguments null, and
     * initView would then fail.
     */
    public static LocalFragment newInstance(int isShowCheck) {
        Bundle args = new Bundle();
        args.putInt("isShowCheck", isShowCheck);
        LocalFragment fragment = new LocalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local, container, false);
    }

    @Override
    public void initView(View rootView) {
        // Read here so the value is already set when initData builds the downloads page.
        isShowCheck = getArguments().getInt("isShowCheck");
        slidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.slidingTabLayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
    }

    @Override
    public void initData() {
        tabs = getResources().getStringArray(R.array.local);
        // Only the downloads page receives isShowCheck; the local page is created without it.
        list.add(MyDownLoadFragment.newInstance(isShowCheck));
        list.add(new MyLocalFragment());
        viewPager.setAdapter(new LocalPagerAdapter(getChildFragmentManager(), list, tabs));
        slidingTabLayout.setViewPager(viewPager, tabs);
    }

}
