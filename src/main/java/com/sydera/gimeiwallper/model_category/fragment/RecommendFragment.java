/*
 * Shows the recommended video feed as a two-column grid, loaded page by page from the home list
 * endpoint for the stored user id, and loads native express ads that are passed to the adapter.
 * initData goes straight to the first load. With a network, that load shows the loading view,
 * requests ads and page 1, and adds a scroll listener that asks for the next page at the end of
 * the grid; without one, only the no-network view appears, and its txtLoading retries. Refresh,
 * scroll and responses share the page counter and the isLoading flag, and every accepted response
 * gives the whole accumulated list to the adapter.
 */
package com.sydera.gimeiwallper.model_category.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFragment;
import com.sydera.gimeiwallper.byl_base.SmartRecyclerAdapter;
import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.byl_util.AndroidUtil;
import com.sydera.gimeiwallper.byl_util.NetWorkUtil;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.byl_util.ShowToastUtils;
import com.sydera.gimeiwallper.byl_util.TimeUtil;
import com.sydera.gimeiwallper.model_category.adapter.RecommendAdapter;
import com.sydera.gimeiwallper.model_comment.utils_gson.GsonManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManagerListen;
import com.sydera.gimeiwallper.model_comment.utils_http.down.MD5Util;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;
import com.sydera.gimeiwallper.model_comment.utils_screen.ScreenUtils;
import com.sydera.gimeiwallper.model_data.VideoInfoBean;
import com.sydera.gimeiwallper.model_local.adapter.ItemOffsetDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推荐
 */

public class RecommendFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, NativeExpressAD.NativeExpressADListener {


    public static final String TAG = RecommendFragment.class.getSimpleName();
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView txtLoading;
    private RecommendAdapter recommendAdapter;
    private GridLayoutManager layoutManager;
    private RelativeLayout relaNoData, relaNonetwork;

    /**
     * Last visible grid position, refreshed on every scroll; being static, it is shared by all
     * instances of this fragment class.
     */
    private static int lastVisibleItem = 0;

    /**
     * Accumulated videos since the last page-1 response; the adapter is handed this same list each
     * time.
     */
    private ArrayList<VideoInfoBean> list = new ArrayList<>();
    /**
     * Page of the latest request: raised by load-more, reset by refresh, and lowered when a later
     * page fails.
     */
    private int page = 1;
    /** True while a page request is out, so the end of the list asks for one page at a time. */
    private boolean isLoading;

    /**
     * Ads from the latest onADLoaded call; an empty start means onDestroy releases nothing if no
     * ads came.
     */
    private List<NativeExpressADView> adList = new ArrayList<>();


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommend2, container, false);
    }

    @Override
    public void initView(View v) {
        relaNoData = (RelativeLayout) v.findViewById(R.id.relaNoData);
        relaNonetwork = (RelativeLayout) v.findViewById(R.id.relaNonetwork);
        txtLoading = (TextView) v.findViewById(R.id.txtLoading);
        txtLoading.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recommendAdapter = new RecommendAdapter(getActivity());
        // The grid shows a SmartRecyclerAdapter around the RecommendAdapter; data and the
        // end-of-list item count use the inner adapter.
        SmartRecyclerAdapter wrap = new SmartRecyclerAdapter(recommendAdapter);
        recyclerView.setAdapter(wrap);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getActivity(), R.dimen.item_offset_2dp));
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_999999, R.color.color_999999, R.color.color_999999, R.color.color_999999, R.color.color_999999);

    }


    @Override
    public void initData() {
        isNetworkConnected();
    }

    /**
     * First load and retry path in one; with no connection it shows only the no-network view and
     * makes no request.
     */
    private void isNetworkConnected() {
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            relaNonetwork.setVisibility(View.GONE);
            showLoading();
            loadAd();
            getVideoList();
            loadingMore();
        } else {
            relaNonetwork.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // txtLoading is the only view given this listener; clicking it retries the first load.
        switch (v.getId()) {
            case R.id.txtLoading:
                isNetworkConnected();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Page 1 makes the next response clear the list, and any later page still in flight fails
        // the requestPage check and is dropped.
        page = 1;
        getVideoList();
    }


    // 上拉加载更多
    private void loadingMore() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 20 items, a last visible position of 19 gives 19 + 1 == 20, so
                // page becomes 2; isLoading blocks more requests until that one succeeds or fails.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoading && lastVisibleItem + 1 == recommendAdapter.getItemCount()) {
                    page++;
                    getVideoList();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Tracked during scrolling so the idle check knows where the grid stopped.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private void getVideoList() {
        // One timestamp feeds both time and sign, which is the MD5 of the timestamp plus a fixed
        // suffix.
        String time = TimeUtil.getTimestamp(System.currentTimeMillis());
        isLoading = true;
        // The page this request asks for, compared with page when the response arrives.
        final int requestPage = page;
        Map<String, String> map = new HashMap<>();
        map.put("sign", MD5Util.md5(time + "_YOUR_SIGN_SALT"));
        map.put("time", time);
        // The user id is read from shared preferences under "user_id" on every request; mid is
        // fixed at "2".
        map.put("uid", SharedPreferencesUtils.getStringDate("user_id"));
        map.put("mid", "2");
        map.put("page", String.valueOf(page));
        HttpManager httpManager = new HttpManager.Builder()
                .setUrl(Constants.URL_HOME_LIST)
                .setParames(map)
                .setUserType(HttpManager.UserType.TYPE_LIST)
                .setContext(getContext())
                .build();
        httpManager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String result) {
                // A later page that a refresh has since replaced is dropped.
                if (requestPage != page) return;
                // Clearing isLoading lets load-more run again; the spinner and loading view stop
                // in every accepted case.
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                hideLoading();
                LogUtils.i("result_succees", result);
                List<VideoInfoBean> videoInfoBeans = new ArrayList<>();
                // The body is parsed as a JSON array of VideoInfoBean, replacing the empty
                // ArrayList just made.
                videoInfoBeans = GsonManager.getInstance().getGson().fromJson(result, new TypeToken<List<VideoInfoBean>>() {
                }.getType());
                // A page-1 result replaces the list and later pages append, e.g. 20 held items
                // plus a 20-item page 2 give 40.
                if (page == 1) {
                    list.clear();
                }
                list.addAll(videoInfoBeans);
                // The no-data view depends on the accumulated list, so an empty later page leaves
                // earlier items visible.
                if (list.size() == 0) {
                    relaNoData.setVisibility(View.VISIBLE);
                } else {
                    relaNoData.setVisibility(View.GONE);
                }

                // Unlike the category screen, only the list and page are passed to the adapter.
                recommendAdapter.setData(list);
                recommendAdapter.setPage(page);
            }

            @Override
            public void onFailed(String error) {
                // Both failure callbacks run the same cleanup before their log or toast.
                onPageFailed();
                LogUtils.i("result_faile", error);
                ShowToastUtils.showShort(getActivity(), "请求失败");
            }

            @Override
            public void onError() {
                onPageFailed();
                ShowToastUtils.showShort(getActivity(), "网络异常，稍后重试");
            }
        });
        httpManager.addData();
    }

    /** A failed request stops the spinner and the loading view; a failed later page is asked again next time. */
    private void onPageFailed() {
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        hideLoading();
        // Example: a failed page-2 request puts page back to 1, so the next scroll to the end
        // requests page 2 again.
        if (page > 1) page--;
    }

    /**
     * 按列表项的宽高加载原生广告
     */
    private void loadAd() {
        // The ad is 1.5 times one column width high; on a 1080 px screen with 8dp as 24 px: (1080
        // - 24) / 2 = 528, / 2.0 = 264, * 3 = 792 px.
        final float height = (ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dip2px(getActivity(), 8)) / 2 / 2.0f * 3;
        // ADSize expects dp, so the pixel height is converted; the width fills the container.
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, AndroidUtil.px2dip(getActivity(), height));
        nativeExpressAD = new NativeExpressAD(getActivity(), adSize, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", this);
        // Requests 10 ads at once, which are delivered together to onADLoaded.
        nativeExpressAD.loadAD(10);
    }


    @Override
    public void onNoAD(AdError error) {
        // Failing to get ads is only logged; the video list is unaffected.
        Log.i(
                "AD_DEMO",
                String.format("onADError, error code: %d, error msg: %s",
                        error.getErrorCode(),
                        error.getErrorMsg()));
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        Log.i(TAG, "onADLoaded: " + adList.size());
        // Stored for onDestroy to release, and the same list is handed to the adapter.
        this.adList = adList;
       recommendAdapter.setNativeExpressADView(adList);
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onRenderFail");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onRenderSuccess");
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADExposure");
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADClicked");
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADClosed");
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADCloseOverlay");
    }

    /**
     * Set by loadAd and replaced on each call to it.
     */
    private NativeExpressAD nativeExpressAD;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adList is null only if onADLoaded received null; otherwise each ad view is destroyed
        // when the fragment is.
        if (adList != null) {
            for (NativeExpressADView ad : adList) {
                ad.destroy();
            }
        }
    }
}
