/*
 * Shows local videos in two swipeable tabs, with one fragment per tab, under a header where only
 * the back button is visible and active. initView looks up the header, tab strip and pager, and
 * attaches the back listener. initData fills the fragment list and titles, gives both to
 * LocalPagerAdapter, and links the pager to SlidingTabLayout. Clicking back finishes the activity.
 */
package com.sydera.gimeiwallper.model_local;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.flyco.tablayout.SlidingTabLayout;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFullActivity;
import com.sydera.gimeiwallper.model_home.adapter.LocalPagerAdapter;
import com.sydera.gimeiwallper.model_local.fragment.MyDownLoadFragment;
import com.sydera.gimeiwallper.model_local.fragment.MyLocalFragment;

import java.util.ArrayList;
import java.util.List;

public class LocalVideoActivity extends BaseFullActivity implements View.OnClickListener{

    private FrameLayout imgMenu;
    private FrameLayout imgBack;
    private FrameLayout imgSearch;
    private ViewPager viewPager;
    private SlidingTabLayout slidingTabLayout;
    /**
     * Fragments in tab order; position i is titled tabs[i].
     */
    private List<Fragment> list = new ArrayList<>();
    private String[] tabs;


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_local_video);

    }

    @Override
    public void initView() {
        // setStatusBarColor only exists from API 21, so older systems keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.color_ffffff));
        }
        imgMenu = (FrameLayout) findViewById(R.id.imgMenu);
        imgBack = (FrameLayout) findViewById(R.id.imgBack);
        imgSearch = (FrameLayout) findViewById(R.id.imgSearch);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        imgBack.setOnClickListener(this);

    }

    @Override
    public void initData() {
        imgBack.setVisibility(View.VISIBLE);
        imgMenu.setVisibility(View.GONE);
        imgSearch.setVisibility(View.GONE);

        // The title array must have as many entries as the fragment list, two here, in the same
        // order.
        tabs = getResources().getStringArray(R.array.local);
        list.add(MyDownLoadFragment.newInstance(0));//下载到本地的
        list.add(new MyLocalFragment());//扫描到SD卡的
        viewPager.setAdapter(new LocalPagerAdapter(getSupportFragmentManager(),list,tabs));
        // The adapter is set first so the tab strip is bound to a pager that already has its
        // pages.
        slidingTabLayout.setViewPager(viewPager,tabs);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //返回
            case R.id.imgBack:
                finish();
                break;
        }
    }

}
