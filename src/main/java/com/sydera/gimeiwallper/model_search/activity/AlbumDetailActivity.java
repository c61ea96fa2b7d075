/*
 * Shows one album: a header with its cover image, title and introduction above a two-column grid
 * of its videos, loaded page by page from the album-detail endpoint. initData shows the loading
 * view, sends the page-1 request and attaches the scroll listener. Each later stop at the end of
 * the list raises page and sends the same request again. The scroll listener and the request
 * callbacks share isLoading and page: a success replaces list on page 1 or appends to it, and a
 * failure steps page back through onPageFailed.
 */
package com.sydera.gimeiwallper.model_search.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFullActivity;
import com.sydera.gimeiwallper.byl_base.SmartRecyclerAdapter;
import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.byl_util.ShowToastUtils;
import com.sydera.gimeiwallper.byl_util.TimeUtil;
import com.sydera.gimeiwallper.model_comment.utils_gson.GsonManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManagerListen;
import com.sydera.gimeiwallper.model_comment.utils_http.down.MD5Util;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;
import com.sydera.gimeiwallper.model_data.VideoInfoBean;
import com.sydera.gimeiwallper.model_data.search.AlbumDetailBean;
import com.sydera.gimeiwallper.model_search.adapter.AlbumDetailAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 专辑详情
 */

public class AlbumDetailActivity extends BaseFullActivity implements View.OnClickListener {

    private ImageView imgAlbum;
    private TextView txtAlbumName;
    private TextView txtAlbumIntroduce;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private AlbumDetailAdapter albumDetailAdapter;
    /**
     * Last adapter position seen on screen, refreshed on every scroll; being static, the value
     * belongs to the class rather than to each screen.
     */
    private static int lastVisibleItem = 0;
    private ArrayList<VideoInfoBean> list = new ArrayList<>();
    private int page = 1;
    /** True while a page request is out, so the end of the list asks for one page at a time. */
    private boolean isLoading;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_album_detail);
    }

    @Override
    public void initView() {
        // The header is inflated with no parent and handed to SmartRecyclerAdapter below, which
        // places it above the grid items.
        View headView = LayoutInflater.from(AlbumDetailActivity.this).inflate(R.layout.album_detail_head, null);
        imgAlbum = (ImageView) headView.findViewById(R.id.imgAlbum);
        txtAlbumName = (TextView) headView.findViewById(R.id.txtAlbumName);
        txtAlbumIntroduce = (TextView) headView.findViewById(R.id.txtAlbumIntroduce);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(AlbumDetailActivity.this, 2);
        recyclerView.setLayoutManager(layoutManager);
        albumDetailAdapter = new AlbumDetailAdapter(AlbumDetailActivity.this);
        // The recycler gets the wrapping adapter while video data goes to albumDetailAdapter
        // through setData, so the counts layoutManager reports come from the wrapper.
        SmartRecyclerAdapter smartRecyclerAdapter = new SmartRecyclerAdapter(albumDetailAdapter);
        smartRecyclerAdapter.setHeaderView(headView);
        recyclerView.setAdapter(smartRecyclerAdapter);

        findViewById(R.id.imgBack).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Every callback of getAlbumDetail calls hideLoading: success directly, failure and
        // network error through onPageFailed.
        showLoading();
        //获取专辑详情
        getAlbumDetail();
        //加载更多
        loadingMore();

    }

    //加载更多
    private void loadingMore() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires once per stop, when scrolling settles with the last position showing and
                // no request out; e.g. with 21 positions reported, lastVisibleItem 20 gives 20 + 1
                // == 21 and page 2 is asked for.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoading && lastVisibleItem + 1 == layoutManager.getItemCount()) {
                    page++;
                    getAlbumDetail();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Kept current on every scroll so the idle check above sees where the list came to
                // rest.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    //获取专辑详情
    private void getAlbumDetail() {
        // The sign is an MD5 of this timestamp followed by a fixed string, and both go in the same
        // request so the server can match them.
        String time = TimeUtil.getTimestamp(System.currentTimeMillis());
        // Set before the request goes out so the scroll listener cannot start a second one while
        // this one is pending.
        isLoading = true;
        Map<String, String> param = new HashMap<>();
        param.put("sign", MD5Util.md5(time + "YOUR_SIGN_SALT"));
        param.put("time", time);
        // The album id comes from the launching intent and is sent unchanged with every page.
        param.put("album_id", getIntent().getStringExtra("album_id"));
        // Starts at 1, is raised by the scroll listener before each follow-up request and steps
        // back when that request fails.
        param.put("page", String.valueOf(page));
        HttpManager httpManager = new HttpManager.Builder()
                .setUrl(Constants.URL_ALBUM_DETAIL)
                .setParames(param)
                .setUserType(HttpManager.UserType.TYPE_OBJECT)
                .setContext(AlbumDetailActivity.this)
                .build();
        // The listener is attached before addData, so all three callbacks are in place when the
        // request built above is handed off.
        httpManager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String result) {
                isLoading = false;
                hideLoading();
                LogUtils.i("result_succees", result);
                AlbumDetailBean albumDetailBean = GsonManager.getInstance().getGson().fromJson(result, new TypeToken<AlbumDetailBean>() {
                }.getType());
                // The header is filled again from every page's response, not only the first.
                Glide.with(AlbumDetailActivity.this).load(albumDetailBean.back_img).into(imgAlbum);
                txtAlbumName.setText(albumDetailBean.title);
                txtAlbumIntroduce.setText(albumDetailBean.introduction);

                // Page 1 replaces whatever is shown; later pages add their videos after the ones
                // already listed, e.g. 20 then 20 more gives 40.
                if (page == 1) {
                    list.clear();
                }
                list.addAll(albumDetailBean.video_list);
                albumDetailAdapter.setData(list);
            }

            @Override
            public void onFailed(String errorResult) {
                // onFailed and onError both undo the page step through onPageFailed and differ
                // only in logging and the toast text.
                onPageFailed();
                LogUtils.i("result_faile", errorResult);
                ShowToastUtils.showShort(AlbumDetailActivity.this, "请求失败");
            }

            @Override
            public void onError() {
                onPageFailed();
                ShowToastUtils.showShort(AlbumDetailActivity.this, "网络异常，稍后重试");
            }
        });
        httpManager.addData();
    }

    /**
     * A failed request hides the loading view; the next stop at the end of the list asks the failed
     * page again, the first page too (this screen has no refresh, so page 0 waits for that scroll).
     */
    private void onPageFailed() {
        isLoading = false;
        hideLoading();
        page--;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
        }
    }

}
