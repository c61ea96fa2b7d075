/*
 * Shows a two-column grid of video entries. The entries come page by page from the home list
 * endpoint, with pull-to-refresh, loading of more pages at the end of the grid, and native
 * template ads passed to the same adapter. When the network check passes, the fragment shows its
 * loading view, starts an ad request, asks for the current page and attaches the scroll listener.
 * Otherwise only the no-network view appears, and tapping its retry text runs the check again.
 * Each page request sets isLoading and records the page it asked for; success clears or extends
 * the shared list and gives it to RecommendAdapter, while failure goes through onPageFailed. Ad
 * views returned by the SDK are kept so onDestroy can release them.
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
 * The fragment is its own refresh, click and ad listener, so every callback below reads and writes
 * this instance's fields.
 */
public class HotFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, NativeExpressAD.NativeExpressADListener {

    public static final String TAG = HotFragment.class.getSimpleName();
    private RelativeLayout relaNoData, relaNonetwork;
    private TextView txtLoading;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Holds the entries of every page accepted so far, and is handed whole to the adapter after
     * each successful response.
     */
    private ArrayList<VideoInfoBean> list = new ArrayList<>();
    private GridLayoutManager layoutManager;
    /**
     * This field is static, so one value is shared by every HotFragment instance; onScrolled
     * writes it and the idle check reads it.
     */
    private static int lastVisibleItem = 0;
    private RecommendAdapter recommendAdapter;
    private NativeExpressAD nativeExpressAD;
    /**
     * Starts empty and is replaced by the SDK's list in onADLoaded; onDestroy destroys whatever it
     * holds at that point.
     */
    private List<NativeExpressADView> adList = new ArrayList<>();
    /**
     * Page numbers start at 1. Refresh resets this to 1, and load-more increments it before each
     * request and steps back when that request fails. onSucceed reads it to decide whether to
     * replace the list or append to it.
     */
    private int page = 1;
    /** True while a page request is out, so the end of the list asks for one page at a time. */
    private boolean isLoading;


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hot, container, false);
    }

    @Override
    public void initView(View view) {
        relaNoData = (RelativeLayout) view.findViewById(R.id.relaNoData);
        relaNonetwork = (RelativeLayout) view.findViewById(R.id.relaNonetwork);
        txtLoading = (TextView) view.findViewById(R.id.txtLoading);
        txtLoading.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Two columns; loadAd sizes each ad to one of these columns.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recommendAdapter = new RecommendAdapter(getActivity());
        // The RecyclerView gets the SmartRecyclerAdapter wrapper, but the load-more check compares
        // against recommendAdapter's own count.
        SmartRecyclerAdapter smartRecyclerAdapter = new SmartRecyclerAdapter(recommendAdapter);
        recyclerView.setAdapter(smartRecyclerAdapter);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getActivity(), R.dimen.item_offset_2dp));
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_999999, R.color.color_999999, R.color.color_999999, R.color.color_999999, R.color.color_999999);
    }

    @Override
    public void initData() {
        // Loading starts only through the network check, so with no connection nothing is
        // requested until the retry text is tapped.
        isNetworkConnected();
    }

    private void isNetworkConnected() {
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            relaNonetwork.setVisibility(View.GONE);
            // The loading view is shown before either request starts; only the list request hides
            // it again, in onSucceed or onPageFailed.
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
        switch (v.getId()) {
            case R.id.txtLoading:
                isNetworkConnected();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // isLoading is not checked here, so a refresh can start while a later page is still out;
        // that later page's answer is then dropped by the requestPage check.
        page = 1;
        getVideoList();
    }

    private void loadingMore() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires once scrolling stops with the last adapter position on screen: with 20
                // entries, lastVisibleItem 19 gives 19 + 1 == 20 and the next page is requested,
                // while isLoading blocks a second request until this one ends.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoading && lastVisibleItem + 1 == recommendAdapter.getItemCount()) {

                    page++;
                    getVideoList();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll event so that the idle check sees the position where
                // scrolling stopped.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * 首页-视频列表
     */
    private void getVideoList() {
        String time = TimeUtil.getTimestamp(System.currentTimeMillis());
        isLoading = true;
        // Example: page 2 is requested, then a pull-to-refresh sets page to 1, so the page-2
        // answer finds 2 != 1 in onSucceed.
        final int requestPage = page;
        Map<String, String> params = new HashMap<>();
        // The signature is the MD5 of the timestamp and a fixed key joined by an underscore, so
        // sign and time must be built from the same time value.
        params.put("sign", MD5Util.md5(time + "_" + "YOUR_SIGN_KEY"));
        params.put("time", time);
        // mid is fixed at 1 for this list, and the same value is given to the adapter in
        // onSucceed.
        params.put("mid", "1");
        params.put("page", String.valueOf(page));
        HttpManager manager = new HttpManager.Builder()
                .setUrl(Constants.URL_HOME_LIST)
                .setParames(params)
                .setUserType(HttpManager.UserType.TYPE_LIST)
                .setContext(getContext())
                .build();
        manager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String result) {
                // A later page that a refresh has since replaced is dropped.
                if (requestPage != page) return;
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                hideLoading();
                LogUtils.i("result_succees", result);
                List<VideoInfoBean> list = new ArrayList<>();
                // The empty list made just above is replaced by Gson's parse of the whole body as
                // a JSON array of VideoInfoBean.
                list = GsonManager.getInstance().getGson().fromJson(result, new TypeToken<List<VideoInfoBean>>() {
                }.getType());
                // Here page still equals requestPage, so page 1 (first load or refresh) replaces
                // the entries and any later page is appended.
                if (page == 1) {
                    HotFragment.this.list.clear();
                }
                HotFragment.this.list.addAll(list);
                // The check runs on the whole accumulated list, so an empty later page does not
                // bring back the no-data view while earlier entries exist.
                if (HotFragment.this.list.size() == 0) {
                    relaNoData.setVisibility(View.VISIBLE);
                } else {
                    relaNoData.setVisibility(View.GONE);
                }
                // After every accepted response, the adapter is given the full list, the current
                // page and mid together.
                recommendAdapter.setData(HotFragment.this.list);
                recommendAdapter.setPage(page);
                recommendAdapter.setMid("1");
            }

            @Override
            public void onFailed(String error) {
                // onFailed and onError undo the pending state the same way; they differ only in
                // the log line and the toast text.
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
        // Sends the request; the listener is attached beforehand so it is in place when the answer
        // arrives.
        manager.addData();
    }

    /** A failed request stops the spinner and the loading view; a failed later page is asked again next time. */
    private void onPageFailed() {
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        hideLoading();
        if (page > 1) page--;
    }

    /**
     * 加载原生模板广告，高度按两列条目 2:3 计算
     */
    private void loadAd() {
        // Example: a 1080 px screen at density 3 loses 24 px for the 8 dp margin, leaving 1056 px;
        // this is halved to 528 px per column, and the height becomes 528 / 2 * 3 = 792 px before
        // px2dip converts it for ADSize.
        int width = ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dip2px(getActivity(), 8.0F);
        // Integer division, so an odd width drops half a pixel.
        width = width / 2;
        float height = width / 2.0F * 3.0F;
        // The SDK fills the width through FULL_WIDTH; only the height is fixed here.
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, AndroidUtil.px2dip(getActivity(), height));

        nativeExpressAD = new NativeExpressAD(getActivity(), adSize, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", this); // 传入Activity
        // Asks the SDK for 10 ads; the result arrives in onADLoaded or onNoAD.
        nativeExpressAD.loadAD(10);
    }

    @Override
    public void onNoAD(AdError adError) {
        // A missing ad is only logged; the video grid loads the same way without ads.
        Log.i(
                "AD_DEMO",
                String.format("onADError, error code: %d, error msg: %s",
                        adError.getErrorCode(), adError.getErrorMsg()));
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> ads) {
        Log.i(TAG, "onADLoaded: " + ads.size());
        // The reference is kept so that onDestroy can destroy these views; a later load replaces
        // it.
        adList = ads;
        recommendAdapter.setNativeExpressADView(ads);
    }

    /**
     * This callback and the ones after it only log; nothing in the fragment reacts to rendering,
     * exposure, clicks or overlays.
     */
    @Override
    public void onRenderFail(NativeExpressADView ad) {
        Log.i(TAG, "onRenderFail");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView ad) {
        Log.i(TAG, "onRenderSuccess");
    }

    @Override
    public void onADExposure(NativeExpressADView ad) {
        Log.i(TAG, "onADExposure");
    }

    @Override
    public void onADClicked(NativeExpressADView ad) {
        Log.i(TAG, "onADClicked");
    }

    @Override
    public void onADClosed(NativeExpressADView ad) {
        Log.i(TAG, "onADClosed");
    }

    @Override
    public void onADLeftApplication(NativeExpressADView ad) {
        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView ad) {
        Log.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView ad) {
        Log.i(TAG, "onADCloseOverlay");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adList starts as an empty list, but onADLoaded assigns whatever list the SDK passes in,
        // so it is checked before the loop.
        if (adList != null) {
            for (NativeExpressADView nativeExpressADView : adList) {
                // Releases each ad view the SDK handed over while the fragment is torn down.
                nativeExpressADView.destroy();
            }
        }
    }
}
