/*
 * Manages a user-built loop list of video addresses, stored as JSON in shared preferences under
 * "loop_list_json". onResume reloads that list each time the screen comes back, for example after
 * AddVideoListActivity, then switches between the empty panel and the grid. isEdit is the mode
 * shared with the adapter: at 0 a tapped item opens LoopListDetailActivity, at 1 it is removed and
 * the JSON is written back. The adapter routes item taps to this activity's onClick, using the
 * view tag to carry the position.
 */
package com.sydera.gimeiwallper.model_mine.more_set.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFullActivity;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.model_local.adapter.ItemOffsetDecoration;
import com.sydera.gimeiwallper.model_mine.more_set.adapter.VideoLoopListAdapter;
import com.sydera.gimeiwallper.model_mine.more_set.bean.LoopListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义循环列表
 */
public class VideoLoopListActivity extends BaseFullActivity implements View.OnClickListener {

    private TextView txtTitle;
    private TextView txtEdit;
    private Button btnBottomAddVideo;
    private RecyclerView recyclerView;
    private LinearLayout lineNoData;

    private VideoLoopListAdapter videoLoopListAdapter;
    private List<String> list = new ArrayList<>();
    /**
     * Passed on unchanged to the adapter as isShowDelete, so both sides read 1 as edit mode.
     */
    private int isEdit = 0;//列表是否可编辑  0不可编辑，1可编辑
    /**
     * Holds the parsed JSON; deletion writes back through this object, and it is only assigned
     * when a non-empty string was stored.
     */
    private LoopListBean loopListBean;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_video_loop_list);
    }

    @Override
    public void initView() {
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtEdit = (TextView) findViewById(R.id.txtEdit);
        btnBottomAddVideo = (Button) findViewById(R.id.btnBottomAddVideo);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        lineNoData = (LinearLayout) findViewById(R.id.lineNoData);

        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.btnAddVideo).setOnClickListener(this);
        txtEdit.setOnClickListener(this);
        btnBottomAddVideo.setOnClickListener(this);

        recyclerView.setHasFixedSize(true);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        videoLoopListAdapter = new VideoLoopListAdapter(this);
        recyclerView.setAdapter(videoLoopListAdapter);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(this, R.dimen.item_offset_1dp));
    }

    @Override
    public void initData() {
        txtTitle.setText("自定义循环列表");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An empty string means nothing has been saved, and the list then keeps whatever it held
        // before.
        String loop_list_json = SharedPreferencesUtils.getStringDate("loop_list_json");

        if (loop_list_json.length() > 0) {
            loopListBean = new Gson().fromJson(loop_list_json, LoopListBean.class);
            // list now refers to the bean's own list, so a removal in onClick also changes the
            // bean that gets serialized back.
            list = loopListBean.list;
            videoLoopListAdapter.notifyDataSetChanged();
        }

        // setChangeView runs first because it can reset isEdit to 0 for an empty list, and
        // setEditView then makes the label and the delete icons follow that reset.
        setChangeView();
        setEditView();

        //加载适配器
        videoLoopListAdapter.setData(list);
    }

    /**
     * 设置切换面板的显示
     */
    private void setChangeView() {
        // A non-empty list shows the grid, the bottom add button and the edit toggle; an empty one
        // shows only the no-data panel and leaves edit mode.
        if (list.size() > 0) {
            lineNoData.setVisibility(View.GONE);
            btnBottomAddVideo.setVisibility(View.VISIBLE);
            txtEdit.setVisibility(View.VISIBLE);
        } else {
            isEdit = 0;
            lineNoData.setVisibility(View.VISIBLE);
            btnBottomAddVideo.setVisibility(View.GONE);
            txtEdit.setVisibility(View.GONE);
        }
    }

    /**
     * 设置可编辑和不可编辑面板的显示
     */
    private void setEditView() {
        if (isEdit == 0) {
            txtEdit.setText("编辑");
        } else {
            txtEdit.setText("完成");
        }

        videoLoopListAdapter.setIsShowDelete(isEdit);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.btnAddVideo://添加循环选项
            case R.id.btnBottomAddVideo:
                startActivity(new Intent(this, AddVideoListActivity.class));
                break;
            case R.id.txtEdit://编辑和完成切换
                // Same two states as setEditView, switched here without reloading the list.
                if (isEdit == 0) {
                    isEdit = 1;
                    txtEdit.setText("完成");
                } else {
                    isEdit = 0;
                    txtEdit.setText("编辑");
                }
                videoLoopListAdapter.setIsShowDelete(isEdit);
                break;
            case R.id.relaVideo://列表点击播放
                // The position was stored as the tag on relaVideo when the cell was bound.
                int position = (int) view.getTag();
                if (isEdit == 1) {//删除循环列表项
                    // Removal is persisted at once, for example [a, b, c] with position 1 tapped
                    // is saved as [a, c]; setChangeView then hides the edit controls if the list
                    // became empty.
                    list.remove(position);
                    loopListBean.list = list;
                    SharedPreferencesUtils.setStringDate("loop_list_json", new Gson().toJson(loopListBean));
                    videoLoopListAdapter.notifyDataSetChanged();
                    setChangeView();
                } else {
                    Intent intent = new Intent();
                    // The stored address is handed over as the "url" extra.
                    intent.putExtra("url", list.get(position));
                    intent.setClass(this, LoopListDetailActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }
}
