/*
 * Shows the user's categories in a four-column grid where up to three can be marked as liked, and
 * sends that choice to the server when save is tapped. initView must run before initData, because
 * initData fills the title and RecyclerView that initView looks up. The categories come from a
 * serialized UserInfoBean passed in the starting intent. LikeCategoryAdapter owns the selection
 * state and the network save, and this screen only forwards the save tap to it.
 */
package com.sydera.gimeiwallper.model_mine.more_set.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFullActivity;
import com.sydera.gimeiwallper.byl_base.SmartRecyclerAdapter;
import com.sydera.gimeiwallper.model_category.bean.CategoryBean;
import com.sydera.gimeiwallper.model_data.user_info.UserInfoBean;
import com.sydera.gimeiwallper.model_local.adapter.ItemOffsetDecoration;
import com.sydera.gimeiwallper.model_mine.more_set.adapter.LikeCategoryAdapter;

import java.util.ArrayList;
import java.util.List;

public class SetLikeCategoryActivity extends BaseFullActivity implements View.OnClickListener {

    private TextView txtTitle;
    private FrameLayout txtSave;
    private RecyclerView recyclerView;
    private List<CategoryBean.Category> list = new ArrayList<>();
    private LikeCategoryAdapter likeCategoryAdapter;
    private int maxSelect = 0;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_set_like_category);
    }

    @Override
    public void initView() {
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtSave = (FrameLayout) findViewById(R.id.txtSave);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.txtSave).setOnClickListener(this);
        txtSave.setVisibility(View.VISIBLE);

    }

    @Override
    public void initData() {
        txtTitle.setText("喜欢分类");

        // The extra must be present under the key "userInfoBean": when it is missing,
        // getSerializableExtra returns null and the next line throws.
        UserInfoBean userInfoBean = (UserInfoBean) getIntent().getSerializableExtra("userInfoBean");

        // The adapter is given this same list object, so its is_like toggles change the Category
        // entries of the bean that came from the intent.
        list = userInfoBean.category;

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        likeCategoryAdapter = new LikeCategoryAdapter(this);
        // The RecyclerView holds the wrapper, while data and save calls go straight to
        // likeCategoryAdapter.
        SmartRecyclerAdapter smartRecyclerAdapter = new SmartRecyclerAdapter(likeCategoryAdapter);
        recyclerView.setAdapter(smartRecyclerAdapter);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(this, R.dimen.item_offset_10dp));

        likeCategoryAdapter.setData(list);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtSave:
                // saveTag checks that something is selected and posts it; the screen is closed
                // only by the adapter's success callback, so it stays open after a failure.
                likeCategoryAdapter.saveTag();
                break;
        }
    }
}
