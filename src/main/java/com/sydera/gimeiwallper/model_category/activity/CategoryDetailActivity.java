/*
 * Shows one category's videos as three swipeable tabs under a title taken from the launching
 * intent. initView must run before initData, which fills the title view and attaches the pager.
 * The three fragments, the pager adapter and the tab strip all share the same index order.
 */
package com.sydera.gimeiwallper.model_category.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFullActivity;
import com.sydera.gimeiwallper.model_category.fragment.HeatFragment;
import com.sydera.gimeiwallper.model_category.fragment.NewFragment;
import com.sydera.gimeiwallper.model_category.fragment.RankingFragment;
import com.sydera.gimeiwallper.model_home.adapter.LocalPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One category's videos in three tabs: heat, new and ranking (the server's types 1, 2 and 3). The
 * fragments read the int extra "cid" from this activity's intent; "name" is the title.
 */
public class CategoryDetailActivity extends BaseFullActivity implements View.OnClickListener {

    private TextView txtTitle;
    private ViewPager viewPager;
    private SlidingTabLayout slidingTabLayout;
    /**
     * Pages in tab order; the page at index i pairs with tabs[i].
     */
    private List<Fragment> list = new ArrayList<>();
    private String[] tabs;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_category_detail);
    }

    @Override
    public void initView() {
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        findViewById(R.id.imgBack).setOnClickListener(this);
    }

    @Override
    public void initData() {
        txtTitle.setText(getIntent().getStringExtra("name"));
        // The titles pair with the fragments by index.
        tabs = getResources().getStringArray(R.array.category_detail);
        // Added in the order the tab titles are expected to follow, so reordering these without
        // changing the string array mislabels the tabs.
        list.add(new HeatFragment());
        list.add(new NewFragment());
        list.add(new RankingFragment());
        viewPager.setAdapter(new LocalPagerAdapter(getSupportFragmentManager(), list, tabs));
        // Bound after the adapter is set and with the same titles, so tapping tab i shows page i.
        slidingTabLayout.setViewPager(viewPager, tabs);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back arrow closes only this screen.
            case R.id.imgBack:
                finish();
                break;
        }
    }
}
