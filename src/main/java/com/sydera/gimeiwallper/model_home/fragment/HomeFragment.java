/*
 * Home screen with two swipeable pages, Recommend and Hot, shown in a ViewPager that is bound to a
 * SlidingTabLayout whose labels come from R.array.home. Two header icons open the category screen
 * and the tag search screen. initData uses the views found in initView, so it must run after
 * initView.
 */
package com.sydera.gimeiwallper.model_home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFragment;
import com.sydera.gimeiwallper.model_category.activity.CategoryActivity;
import com.sydera.gimeiwallper.model_category.fragment.HotFragment;
import com.sydera.gimeiwallper.model_category.fragment.RecommendFragment;
import com.sydera.gimeiwallper.model_home.adapter.LocalPagerAdapter;
import com.sydera.gimeiwallper.model_search.activity.TagSearchActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;
    private String[] tabs;
    /**
     * The page at index i is labelled by tabs[i], so the order of adds must match the order of the
     * string array.
     */
    private List<Fragment> list = new ArrayList<>();


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void initView(View rootView) {
        slidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.slidingTabLayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        rootView.findViewById(R.id.imgMenu).setOnClickListener(this); //分类
        rootView.findViewById(R.id.imgSearch).setOnClickListener(this); //搜索
    }


    @Override
    public void initData() {
        tabs = getResources().getStringArray(R.array.home);
        // Recommend comes first, so it is the page shown when the screen opens.
        list.add(new RecommendFragment());
        list.add(new HotFragment());
        // The child fragment manager is used because the pages are nested inside this fragment, so
        // their lifecycle follows it.
        viewPager.setAdapter(new LocalPagerAdapter(getChildFragmentManager(), list, tabs));
        // The same tabs array is passed so the tab strip and the adapter show identical titles.
        slidingTabLayout.setViewPager(viewPager, tabs);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgMenu: //分类
                Intent intent = new Intent();
                intent.setClass(getActivity(), CategoryActivity.class);
                startActivity(intent);
                break;
            case R.id.imgSearch: //搜索
                Intent intent1 = new Intent();
                intent1.setClass(getActivity(), TagSearchActivity.class);
                startActivity(intent1);
                break;
        }
    }
}
