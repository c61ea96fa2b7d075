/*
 * Shows one category's videos in a two-column, pull-to-refresh grid that loads further pages at
 * the end of the list and mixes in native express ads. initData reads cid from the host activity's
 * intent. If the network is up, it starts the ad load, the first page request and the scroll
 * listener; otherwise it shows the no-network view, and tapping txtLoading retries. page,
 * isLoading and the list are the shared state: getCategoryDetail remembers which page it asked for
 * and sets isLoading, a success replaces or extends the list and passes it with the paging values
 * to RecommendAdapter, and failures go through onPageFailed. The loaded ad views are destroyed
 * together with the fragment.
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

public class HeatFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener ,NativeExpressAD.NativeExpressADListener{
    public final static String TAG = HeatFragment.class.getSimpleName();
    private TextView txtLoading;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout relaNoData, relaNonetwork;
    private List<VideoInfoBean> list = new ArrayList<>();
    /**
     * cid keeps its default of 0 when the intent carries no cid extra, and paging starts at 1.
     */
    private int cid, page = 1;
    /** True while a page request is out, so the end of the list asks for one page at a time. */
    private boolean isLoading;
    /**
     * Being static, this value is shared by every HeatFragment instance; onScrolled overwrites it.
     */
    private static int lastVisibleItem = 0;
    private RecommendAdapter recommendAdapter;
    private GridLayoutManager layoutManager;
    private NativeExpressAD nativeExpressAD;
    /**
     * onADLoaded replaces this list, and onDestroy destroys the views it holds.
     */
    private List<NativeExpressADView> adList = new ArrayList<>();

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_heat, container, false);
    }

    @Override
    public void initView(View rootView) {
        relaNoData = (RelativeLayout) rootView.findViewById(R.id.relaNoData);
        relaNonetwork = (RelativeLayout) rootView.findViewById(R.id.relaNonetwork);
        txtLoading = (TextView) rootView.findViewById(R.id.txtLoading);
        txtLoading.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Two columns, matching the half-screen-width cells RecommendAdapter sizes.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recommendAdapter = new RecommendAdapter(getActivity());
        SmartRecyclerAdapter wrap = new SmartRecyclerAdapter(recommendAdapter);
        recyclerView.setAdapter(wrap);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getActivity(), R.dimen.item_offset_2dp));
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_999999, R.color.color_999999,
                R.color.color_999999, R.color.color_999999, R.color.color_999999);
    }

    @Override
    public void initData() {
        // Without the extra, cid stays 0 and is still sent in the request.
        if (getActivity().getIntent().hasExtra("cid"))
            cid = getActivity().getIntent().getIntExtra("cid", 0);
        isNetworkConnected();
    }

    private void isNetworkConnected() {
        //判断网络连接是否正常
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            relaNonetwork.setVisibility(View.GONE);
            showLoading();
            loadAd();
            getCategoryDetail("1");
            loadingMore();
        } else {
            relaNonetwork.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtLoading:
                isNetworkConnected();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 makes any later-page response still in flight fail the requestPage
        // check and be dropped.
        page = 1;
        getCategoryDetail("1");
    }

    private void loadingMore() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Three conditions must hold: the list has stopped scrolling, no request is out,
                // and the last visible item is the adapter's last item. With 20 items, a last
                // visible index of 19 gives 19 + 1 == 20, so page becomes 2.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoading && lastVisibleItem + 1 == recommendAdapter.getItemCount()) {
                    page++;
                    getCategoryDetail("1");
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Refreshed on every scroll, so the idle check sees the position where scrolling
                // stopped.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Every caller passes "1"; on success the value is stored in the adapter so taps forward it.
     */
    private void getCategoryDetail(final String type) {
        String time = TimeUtil.getTimestamp(System.currentTimeMillis());
        isLoading = true;
        // The page is captured now so the response can be matched against page when it arrives.
        final int requestPage = page;
        Map<String, String> param = new HashMap<>();
        param.put("sign", MD5Util.md5(time + "_SIGN_KEY_PLACEHOLDER"));
        param.put("time", time);
        param.put("cid", String.valueOf(cid));
        param.put("page", String.valueOf(page));
        param.put("type", type);
        HttpManager manager = new HttpManager.Builder()
                .setUrl(Constants.URL_CATEGORY_DETAIL)
                .setParames(param)
                .setUserType(HttpManager.UserType.TYPE_OBJECT)
                .setContext(getActivity())
                .build();
        manager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String request) {
                // A later page that a refresh has since replaced is dropped.
                if (requestPage != page) return;
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                hideLoading();
                LogUtils.i("result_succees", request);
                List<VideoInfoBean> videoInfoBeans = new ArrayList<>();
                videoInfoBeans = GsonManager.getInstance().getGson().fromJson(request, new TypeToken<List<VideoInfoBean>>() {
                }.getType());
                // Page 1 clears the list, so a refresh replaces it; later pages append.
                if (page == 1)
                    list.clear();
                list.addAll(videoInfoBeans);
                // The no-data view depends on the whole list, so an empty later page leaves it
                // hidden when earlier items exist.
                if (list.size() == 0)
                    relaNoData.setVisibility(View.VISIBLE);
                else
                    relaNoData.setVisibility(View.GONE);
                // The adapter receives the same list instance; the paging values are stored after
                // setData and are read on the next tap.
                recommendAdapter.setData(list);
                recommendAdapter.setPage(page);
                recommendAdapter.setCid(cid);
                recommendAdapter.setType(type);
            }

            @Override
            public void onFailed(String reason) {
                onPageFailed();
                LogUtils.i("result_faile", reason);
                ShowToastUtils.showShort(getActivity(), "请求失败");
            }

            @Override
            public void onError() {
                onPageFailed();
                ShowToastUtils.showShort(getActivity(), "网络异常，稍后重试");
            }
        });
        manager.addData();
    }

    /** A failed request stops the spinner and the loading view; a failed later page is asked again next time. */
    private void onPageFailed() {
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        hideLoading();
        // For example, a failed page 3 sets page back to 2, and the next scroll to the end raises
        // it to 3 again; a failed page 1 stays at 1.
        if (page > 1) page--;
    }

    /**
     * 加载广告
     */
    private void loadAd() {
        // Uses the same cell size as RecommendAdapter so the ads fill a card: full width, with the
        // height converted from px to dp.
        float childWidth = (ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dip2px(getActivity(), 8.0F)) / 2;
        float height = (childWidth / 2) * 3;
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, AndroidUtil.px2dip(getActivity(), height));
        nativeExpressAD = new NativeExpressAD(getActivity(), adSize, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", this);
        // Asks for 10 ads; RecommendAdapter picks indexes 0–9 and wraps them by however many
        // actually load.
        nativeExpressAD.loadAD(10);
    }

    @Override
    public void onNoAD(AdError error) {
        Log.i("AD_DEMO", String.format("onADError, error code: %d, error msg: %s",
                error.getErrorCode(), error.getErrorMsg()));
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        Log.i(TAG, "onADLoaded: " + adList.size());
        // The newly loaded views replace the earlier list, and the adapter redraws so ad entries
        // pick them up.
        this.adList = adList;
        recommendAdapter.setNativeExpressADView(adList);
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        Log.i(TAG, "onRenderFail");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        Log.i(TAG, "onRenderSuccess");
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        Log.i(TAG, "onADExposure");
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        Log.i(TAG, "onADClicked");
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        Log.i(TAG, "onADClosed");
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {
        Log.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {
        Log.i(TAG, "onADCloseOverlay");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys each ad view from the last list onADLoaded supplied.
        if (adList != null) {
            for (NativeExpressADView adView : adList) {
                adView.destroy();
            }
        }
    }
}
