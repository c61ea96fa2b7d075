/*
 * Shows one category's videos as a two-column grid, loaded page by page from the category detail
 * endpoint, and loads native express ads that are passed to the adapter. initData reads the
 * category id from the host activity's intent and then runs the first load. With a network, the
 * first load shows the loading view, requests ads and page 1, and adds a scroll listener that asks
 * for the next page once the last item is in view. Pull-to-refresh starts again from page 1. The
 * refresh, scroll and response paths all share the page counter and the isLoading flag, and each
 * accepted response gives the whole accumulated list to the adapter.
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
 * 排行榜
 */

public class RankingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, NativeExpressAD.NativeExpressADListener {


    public static final String TAG = RankingFragment.class.getSimpleName();
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView txtLoading;
    private RecommendAdapter recommendAdapter;
    private GridLayoutManager layoutManager;
    private RelativeLayout relaNoData, relaNonetwork;
    /**
     * Category id sent with every request and passed to the adapter; it stays 0 when the intent
     * has no "cid" extra.
     */
    private int cid;

    /**
     * Position of the last visible grid cell, updated on each scroll; it is static, so all
     * instances of this fragment class read and write one value.
     */
    private static int lastVisibleItem = 0;

    /**
     * Videos from every page received since the last page-1 response; the same list object is
     * handed to the adapter on each response.
     */
    private List<VideoInfoBean> list = new ArrayList<>();
    /**
     * Page of the latest request: raised before a load-more request, reset to 1 by refresh, and
     * lowered again when a later page fails.
     */
    private int page = 1;
    /** True while a page request is out, so the end of the list asks for one page at a time. */
    private boolean isLoading;

    /**
     * Ads from the latest onADLoaded call, released in onDestroy; it starts empty so onDestroy has
     * nothing to release if no ads arrive.
     */
    private List<NativeExpressADView> adList = new ArrayList<>();


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ranking, container, false);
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
        // Two columns, matching the half-screen width that loadAd uses to size the ads.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recommendAdapter = new RecommendAdapter(getActivity());
        // The RecyclerView shows a SmartRecyclerAdapter wrapped around the RecommendAdapter, while
        // data calls and the end-of-list count go to the inner RecommendAdapter directly.
        SmartRecyclerAdapter wrap = new SmartRecyclerAdapter(recommendAdapter);
        recyclerView.setAdapter(wrap);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getActivity(), R.dimen.item_offset_2dp));
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_999999, R.color.color_999999, R.color.color_999999, R.color.color_999999, R.color.color_999999);

    }


    @Override
    public void initData() {
        // The extra is optional; without it cid keeps its default of 0.
        if (getActivity().getIntent().hasExtra("cid")) {
            cid = getActivity().getIntent().getIntExtra("cid", 0);
        }
        isNetworkConnected();
    }

    /**
     * Runs the whole first load and is also the retry path from the no-network view; with no
     * connection it only shows that view and sends no request.
     */
    private void isNetworkConnected() {
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            relaNonetwork.setVisibility(View.GONE);
            showLoading();
            loadAd();
            getCategoryDetail("3");
            loadingMore();
        } else {
            relaNonetwork.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only txtLoading has this listener, so that is the one case handled; it retries the first
        // load.
        switch (v.getId()) {
            case R.id.txtLoading:
                isNetworkConnected();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the response clear the accumulated list, and any later page
        // still in flight fails the requestPage check when it returns.
        page =  1;
        getCategoryDetail("3");
    }


    // 上拉加载更多
    private void loadingMore() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 20 items, a last visible position of 19 gives 19 + 1 == 20, so
                // page goes from 1 to 2; isLoading stops further idle events from asking again
                // until that response or failure clears it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoading && lastVisibleItem + 1 == recommendAdapter.getItemCount()) {
                    page++;
                    getCategoryDetail("3");
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded on every scroll so the idle check above sees where scrolling stopped.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private void getCategoryDetail(String type) {
        // The same timestamp is sent as time and hashed with a fixed suffix into sign, so both
        // must come from this one value.
        String time = TimeUtil.getTimestamp(System.currentTimeMillis());
        isLoading = true;
        // Captures the page this request is for, so the callback can tell whether page has moved
        // on since.
        final int requestPage = page;
        Map<String, String> map = new HashMap<>();
        map.put("sign", MD5Util.md5(time + "_YOUR_SIGN_SALT"));
        map.put("time", time);
        map.put("cid", String.valueOf(cid));
        map.put("page", String.valueOf(page));
        // type comes from the caller; every call in this fragment passes "3", and the adapter
        // receives it on success.
        map.put("type", type);

        HttpManager httpManager = new HttpManager.Builder()
                .setUrl(Constants.URL_CATEGORY_DETAIL)
                .setParames(map)
                .setUserType(HttpManager.UserType.TYPE_OBJECT)
                .setContext(getActivity())
                .build();
        httpManager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String result) {
                // A later page that a refresh has since replaced is dropped.
                if (requestPage != page) return;
                // Clearing isLoading lets load-more fire again; the refresh spinner and loading
                // view stop for the first page and for later pages alike.
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                hideLoading();
                LogUtils.i("result_succees", result);
                List<VideoInfoBean> videoInfoBeans = new ArrayList<>();
                // The body is parsed as a JSON array of VideoInfoBean, replacing the empty
                // ArrayList made just above.
                videoInfoBeans = GsonManager.getInstance().getGson().fromJson(result, new TypeToken<List<VideoInfoBean>>() {
                }.getType());
                // A page-1 response replaces the list and later pages append, e.g. page 2 adds its
                // items after the 20 already held.
                if (page == 1) {
                    list.clear();
                }
                list.addAll(videoInfoBeans);
                // The no-data view shows only when the accumulated list is empty, so an empty
                // later page does not hide items already shown.
                if (list.size() == 0) {
                    relaNoData.setVisibility(View.VISIBLE);
                } else {
                    relaNoData.setVisibility(View.GONE);
                }

                // The adapter receives the same list object each time, together with the page, cid
                // and type that produced it.
                recommendAdapter.setData(list);
                recommendAdapter.setPage(page);
                recommendAdapter.setCid(cid);
                recommendAdapter.setType(type);
            }

            @Override
            public void onFailed(String error) {
                // onFailed and onError share the same cleanup; only the logged detail and the
                // toast text differ.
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
        // Example: a failed page-3 request sets page back to 2, so the next scroll to the end asks
        // for page 3 again; page 1 is never lowered.
        if (page > 1) page--;
    }

    /**
     * 按列表项的宽高加载原生广告
     */
    private void loadAd() {
        // Height in px is 1.5 times one column width; for a 1080 px screen where 8dp is 24 px:
        // 1056 / 2 = 528, 528 / 2.0 = 264, 264 * 3 = 792.
        final float height = (ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dip2px(getActivity(), 8)) / 2 / 2.0f * 3;
        // ADSize takes dp, so the px height is converted; the width fills the container.
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, AndroidUtil.px2dip(getActivity(), height));
        nativeExpressAD = new NativeExpressAD(getActivity(), adSize, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", this);
        // Asks for 10 ads in one call; they come back together in onADLoaded.
        nativeExpressAD.loadAD(10);


    }


    @Override
    public void onNoAD(AdError error) {
        // When no ad is returned, only a log line is written, and the grid loads videos as usual.
        Log.i(
                "AD_DEMO",
                String.format("onADError, error code: %d, error msg: %s",
                        error.getErrorCode(),
                        error.getErrorMsg()));
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        Log.i(TAG, "onADLoaded: " + adList.size());
        // Kept so onDestroy can release each view; the adapter is given the same list.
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
     * Loader created in loadAd; each loadAd call replaces it.
     */
    private NativeExpressAD nativeExpressAD;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adList is null only if onADLoaded passed null; otherwise every ad view received is
        // destroyed with the fragment.
        if (adList != null) {
            for (NativeExpressADView ad : adList) {
                ad.destroy();
            }
        }
    }
}
