/*
 * Shows the type "2" search results as a paged two-column grid, with pull-to-refresh, loading at
 * the end of the list, and native express ads handed to the same adapter. initData shows the
 * loading view, asks for ads, sends the page-1 request and attaches the scroll listener. Later
 * pages come from that listener, and page 1 comes again from onRefresh. All three paths go through
 * getSearchResult, whose callbacks update the shared list, page and isLoading before feeding the
 * adapter. Ads arrive separately in onADLoaded and are destroyed in onDestroy.
 */
package com.sydera.gimeiwallper.model_search.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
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
import com.sydera.gimeiwallper.model_search.activity.SearchResultActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchNewFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener ,NativeExpressAD.NativeExpressADListener{
    public static final String TAG = SearchNewFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Position of the last visible grid item. It is refreshed on every scroll and read when
     * scrolling stops. Being static, it is one value shared by every instance of this class.
     */
    private static int lastVisibleItem = 0;
    private RecommendAdapter recommendAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Every item loaded so far, across pages. A page-1 answer clears it first, and each answer
     * appends to it before it goes to the adapter.
     */
    private List<VideoInfoBean> list = new ArrayList<>();
    private RelativeLayout relaNoData;
    /**
     * Page number last requested, starting at 1. The scroll listener raises it, onRefresh resets
     * it, and an empty or failed later page lowers it again.
     */
    private int page = 1;
    /** True while a page request is out, so the end of the list asks for one page at a time. */
    private boolean isLoading;
    private NativeExpressAD nativeExpressAD;
    /**
     * Starts as an empty list so onDestroy has something to walk before any ad arrives. onADLoaded
     * replaces it with the list the ad SDK returns.
     */
    private List<NativeExpressADView> adList=new ArrayList<>();

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_new, container, false);
        return view;
    }

    @Override
    public void initView(View rootView) {
        relaNoData = (RelativeLayout) rootView.findViewById(R.id.relaNoData);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView= (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager=new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(layoutManager);
        recommendAdapter=new RecommendAdapter(getActivity());
        // The RecyclerView gets the wrapper, while data, paging context and ads are pushed into
        // the inner RecommendAdapter.
        SmartRecyclerAdapter wrap = new SmartRecyclerAdapter(recommendAdapter);
        recyclerView.setAdapter(wrap);
        recyclerView.addItemDecoration(
                new ItemOffsetDecoration(getActivity(), R.dimen.item_offset_2dp));
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_999999, R.color.color_999999, R.color.color_999999, R.color.color_999999,
                R.color.color_999999);
    }

    @Override
    public void initData() {
        showLoading();
        loadAd();
        // The host must be a SearchResultActivity, because tid and searchWord are read through a
        // cast; any other host throws ClassCastException here.
        getSearchResult("2",((SearchResultActivity) getActivity()).tid,((SearchResultActivity) getActivity()).searchWord);
        // Attaches the scroll listener once; a second call would add a second listener and a
        // second request per scroll stop.
        loadingMore();
    }
    @Override
    public void onRefresh() {
        // Resetting to 1 makes the answer replace the list instead of appending to it. It also
        // makes any pending later-page answer fail its requestPage check.
        page=1;
        getSearchResult("2",((SearchResultActivity) getActivity()).tid,((SearchResultActivity) getActivity()).searchWord);
    }
    private void loadingMore() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Asks for the next page only when scrolling has stopped, no request is out and
                // the last item is visible. For example, with 20 items, lastVisibleItem 19 gives
                // 19 + 1 == 20.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoading
                        && lastVisibleItem + 1 == recommendAdapter
                        .getItemCount()) {
                    // Raised before the call so the request sends the new page number.
                    page++;
                    getSearchResult("2",((SearchResultActivity) getActivity()).tid,((SearchResultActivity) getActivity()).searchWord);
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager
                        .findLastVisibleItemPosition();
            }
        });
    }
    private void getSearchResult(String type,String tid, String searchWord) {
        // One timestamp string is hashed into sign and also sent as time, so the two match within
        // each request.
        String time = TimeUtil.getTimestamp(System.currentTimeMillis());
        isLoading = true;
        // Captured so the callback can tell whether page has moved on since this request was sent.
        final int requestPage = page;
        final Map<String, String> param = new HashMap<>();
        param.put("sign", MD5Util.md5(time + "_SIGN_SALT_PLACEHOLDER"));
        param.put("time", time);
        param.put("tid",tid);
        param.put("search_words", searchWord);
        param.put("page",String.valueOf(page));
        param.put("type",type);
        HttpManager manager = new HttpManager.Builder()
                .setUrl(Constants.URL_SEARCH_HOT_TAG)
                .setParames(param)
                .setUserType(HttpManager.UserType.TYPE_LIST)
                .setContext(getActivity())
                .build();
        manager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String request) {
                // A later page that a refresh or a new search has since replaced is dropped.
                if (requestPage != page) return;
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                hideLoading();
                LogUtils.i("result_succees",request);
                List<VideoInfoBean> videoInfoBeans=new ArrayList<>();
                Gson gson = GsonManager.getInstance().getGson();
                //根据Item数据的Array转化为List
                videoInfoBeans = gson.fromJson(request, new TypeToken<List<VideoInfoBean>>() {
                }.getType());
                // Page 1 means a first load or a refresh, so earlier pages are dropped before the
                // new items are added.
                if(page==1){
                    list.clear();
                }
                list.addAll(videoInfoBeans);
                if (page > 1 && videoInfoBeans.isEmpty()) page--;   // past the end: the next scroll asks that page again
                // The empty view depends on the whole list, not on this page, so an empty third
                // page leaves earlier items showing.
                if(list.size()==0){
                    relaNoData.setVisibility(View.VISIBLE);
                }else{
                    relaNoData.setVisibility(View.GONE);
                }
                recommendAdapter.setData(list);
                // The adapter gets the page after it may have been lowered above, together with
                // the tid, search word and type of this request.
                recommendAdapter.setPage(page);
                recommendAdapter.setTid(tid);
                recommendAdapter.setSearchWord(searchWord);
                recommendAdapter.setType(type);
            }
            @Override
            public void onFailed(String reason) {
                onPageFailed();
                LogUtils.i("result_faile",reason);
                ShowToastUtils.showShort(getActivity(), "请求失败");
            }
            @Override
            public void onError() {
                onPageFailed();
                ShowToastUtils.showShort(getActivity(), "网络异常，稍后重试");
            }
        });
        // Sends the request after setListener, so the callbacks above are registered before it
        // goes out.
        manager.addData();
    }

    /** A failed request stops the spinner and the loading view; a failed later page is asked again next time. */
    private void onPageFailed() {
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        hideLoading();
        if (page > 1) page--;
    }

    private void loadAd(){
        // 图文间距写为固定的dp值
        int glViewwidth = ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dip2px(getActivity(), 8);
        // Half the width is taken with integer division before the float step. For example, a 1080
        // px screen less 24 px (8 dp at density 3) gives 1056; 1056 / 2 = 528, 528 / 2f = 264.0,
        // times 3 = 792.0 px.
        float glViewheight = glViewwidth / 2 / 2f * 3;//广告高度为单列宽度的 3/2
        // The ad spans the full width, and its height is converted from pixels to dp, so 792 px
        // becomes 264 dp at density 3.
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH,  AndroidUtil.px2dip(getActivity(), glViewheight));
        nativeExpressAD = new NativeExpressAD(getActivity(), adSize, "GDT_APP_ID_PLACEHOLDER", "GDT_POS_ID_PLACEHOLDER", this);
        // Asks for up to 10 ads in one load; the answer arrives in onADLoaded or onNoAD.
        nativeExpressAD.loadAD(10);//总共返回的广告数
    }
    @Override
    public void onNoAD(AdError error) {
        // Only logs the code and message; adList keeps its current value and the adapter is not
        // told.
        Log.i(
                "AD_DEMO",
                String.format("onADError, error code: %d, error msg: %s",
                        error.getErrorCode(), error.getErrorMsg()));
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        Log.i(TAG, "onADLoaded: " + adList.size());
        // Kept so onDestroy releases the same views the adapter was given.
        this.adList=adList;
        recommendAdapter.setNativeExpressADView(adList);
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        // The render, exposure, click, close and overlay callbacks only log; none of them changes
        // the list or the adapter.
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
        // 释放广告
        if (adList != null) {
            for (NativeExpressADView ad : adList) {
                ad.destroy();
            }
        }
    }
}
