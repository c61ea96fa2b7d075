/*
 * Shows a two-column grid of call videos fetched from a server page by page, with native ads from
 * an ad SDK passed to the same adapter, and a switch image that stores an on/off flag in shared
 * preferences. initData shows the loading view, starts the ad load and the first page request,
 * then installs the scroll listener. The page, isLoading and list fields are shared between that
 * listener and the request callbacks: a stop at the last item raises page and requests it, and a
 * failed or empty later page steps page back. Loaded ad views are kept so onDestroy can destroy
 * them.
 */
package com.sydera.gimeiwallper.model_call.activity;

import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFullActivity;
import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.byl_util.AndroidUtil;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.byl_util.TimeUtil;
import com.sydera.gimeiwallper.byl_util.WallUtil;
import com.sydera.gimeiwallper.model_call.adapter.CallVideoListAdapter;
import com.sydera.gimeiwallper.model_comment.utils_gson.GsonManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManagerListen;
import com.sydera.gimeiwallper.model_comment.utils_http.down.MD5Util;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;
import com.sydera.gimeiwallper.model_comment.utils_screen.ScreenUtils;
import com.sydera.gimeiwallper.model_data.found.TransThemeBean;
import com.sydera.gimeiwallper.model_local.LocalVideoActivity;
import com.sydera.gimeiwallper.model_local.adapter.ItemOffsetDecoration;
import com.sydera.gimeiwallper.model_trans_theme.activity.TransThemeListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallVideoListActivity extends BaseFullActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, NativeExpressAD.NativeExpressADListener {


    public static final String TAG = TransThemeListActivity.class.getSimpleName();
    private TextView txtTitle;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Adapter position of the last visible grid cell, refreshed on every scroll step and compared
     * with the item count when scrolling stops.
     */
    private static int lastVisibleItem;
    /**
     * Every bean loaded so far across pages; page 1 replaces the contents, later pages append, and
     * the whole list goes to the adapter each time.
     */
    private List<TransThemeBean> list = new ArrayList<>();
    private CallVideoListAdapter callVideoListAdapter;
    private ImageView imgCallVideo;
    private NativeExpressAD nativeExpressAD;
    /**
     * Ad views from the most recent load, kept so onDestroy can destroy them.
     */
    private List<NativeExpressADView> adList = new ArrayList<>();
    /**
     * Page number of the next or in-flight request; it starts at 1 and only the scroll listener
     * raises it.
     */
    private int page = 1;
    /** True while a page request is out, so the end of the list asks for one page at a time. */
    private boolean isLoading;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_call_video_list);
    }

    @Override
    public void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_ffffff));
        }
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        imgCallVideo = (ImageView) findViewById(R.id.imgCallVideo);
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.btnLocalVideo).setOnClickListener(this);
        imgCallVideo.setOnClickListener(this);

        //设置当内容确定不改变时，设置固定大小
        recyclerView.setHasFixedSize(true);
        // Two columns; loadAd sizes its ads from half the screen width to match this grid.
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        callVideoListAdapter = new CallVideoListAdapter(this);
        recyclerView.setAdapter(callVideoListAdapter);
        //设置Item的间距
        recyclerView.addItemDecoration(new ItemOffsetDecoration(this, R.dimen.item_offset_2dp));
    }

    @Override
    public void initData() {
        txtTitle.setText("来电视频");
        // Show loading before both async requests start. Ads and list data arrive independently;
        // the list request hides it whether it succeeds or fails.
        showLoading();
        loadAd();
        getCallVideoList();
        loadingMore();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume rather than once, so the switch image matches the stored flag after
        // returning from another screen.
        if (SharedPreferencesUtils.getBooleanDate("is_show_call_video")) {
            imgCallVideo.setImageResource(R.mipmap.bg_switch_check);
        } else {
            imgCallVideo.setImageResource(R.mipmap.bg_switch_uncheck);
        }
    }

    private void loadingMore() {
        // Example: with 20 items, the end counts as reached when the last visible position is 19,
        // since 19 + 1 == 20, and the next page is requested once scrolling goes idle.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //当停止滑动停止
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoading &&
                        lastVisibleItem + 1 == callVideoListAdapter.getItemCount()) {
                    // The page number goes up before the request is sent, so getCallVideoList
                    // picks up the new value; a failed or empty page steps it back.
                    page++;
                    getCallVideoList();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded here because the idle-state callback carries no position of its own to
                // check.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private void getCallVideoList() {
        // One timestamp string feeds both the sign hash and the time field, so the two always
        // agree within a request.
        String time = TimeUtil.getTimestamp(System.currentTimeMillis());
        // Set before the request is built, so an idle scroll during the request cannot start
        // another.
        isLoading = true;
        Map<String, String> param = new HashMap<>();
        param.put("sign", MD5Util.md5(time + "_YOUR_SIGN_SECRET"));
        param.put("time", time);
        // page is read at call time, which is why the scroll listener raises it before calling
        // this method.
        param.put("page", String.valueOf(page));
        HttpManager manager = new HttpManager.Builder().setParames(param).setUrl(Constants.URL_CALL_VIDEO)
                .setUserType(HttpManager.UserType.TYPE_LIST).setContext(this).build();
        manager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String result) {
                isLoading = false;
                hideLoading();
                LogUtils.i("result_succees", result);
                List<TransThemeBean> beanList = new ArrayList<>();
                Gson gson = GsonManager.getInstance().getGson();
                // The body is parsed as a JSON array of beans; this return value replaces the
                // empty list created above.
                beanList = gson.fromJson(result, new TypeToken<List<TransThemeBean>>() {
                }.getType());
                // Page 1 is a fresh load, so earlier items are dropped rather than shown twice.
                if (page == 1) {
                    list.clear();
                }
                list.addAll(beanList);
                // A later page past the end of the list is asked again next time, not skipped.
                if (beanList.isEmpty() && page > 1) page--;
                // The adapter receives the full accumulated list, not just the newly loaded page.
                callVideoListAdapter.setData(list);
            }

            @Override
            public void onFailed(String result) {
                onPageFailed();
                LogUtils.i("result_faile", result);
            }

            @Override
            public void onError() {
                onPageFailed();
                LogUtils.i("result_error", "请求失败");
            }
        });
        manager.addData();
    }

    /** A failed request hides the loading view; a failed later page is asked again next time. */
    private void onPageFailed() {
        isLoading = false;
        hideLoading();
        if (page > 1) page--;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.btnLocalVideo:
                // Opens the local video screen; when it closes, onResume refreshes the switch
                // image.
                startActivity(new Intent(CallVideoListActivity.this, LocalVideoActivity.class));
                break;
            case R.id.imgCallVideo:
                // Flips the stored flag and swaps the image to match; onResume reads the same key
                // to restore the image.
                if (SharedPreferencesUtils.getBooleanDate("is_show_call_video")) {
                    imgCallVideo.setImageResource(R.mipmap.bg_switch_uncheck);
                    SharedPreferencesUtils.setBooleanDate("is_show_call_video", false);
                    if (WallUtil.isAvilible(CallVideoListActivity.this)) {
                    }
                } else {
                    imgCallVideo.setImageResource(R.mipmap.bg_switch_check);
                    SharedPreferencesUtils.setBooleanDate("is_show_call_video", true);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Writes the checked state straight to the same preference key the image switch reads and
        // writes.
        SharedPreferencesUtils.setBooleanDate("is_show_call_video", isChecked);
    }


    private void loadAd() {
        // Ad height follows the grid cell: with a 1080 px screen and 8 dp = 24 px, the cell is
        // (1080 - 24) / 2 = 528, half of that is 264, and the height is 264 * 3 = 792 px.
        float cellWidth = (ScreenUtils.getScreenWidth(this) - ScreenUtils.dip2px(this, 8)) / 2;
        float halfWidth = cellWidth / 2;
        float nativeHeight = halfWidth * 3;
        // Width fills its slot; the SDK takes height in dp, so 792 px at density 3 becomes 264 dp.
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, AndroidUtil.px2dip(this, nativeHeight));
        // This activity is passed as the listener, so results arrive in onNoAD, onADLoaded and the
        // other callbacks below.
        nativeExpressAD = new NativeExpressAD(this, adSize, "YOUR_APP_ID", "YOUR_POS_ID", this);
        // Requests 10 ads in one load.
        nativeExpressAD.loadAD(10);
    }

    @Override
    public void onNoAD(AdError error) {
        // A failed ad load is only logged; adList stays as it was and the grid still shows the
        // list data.
        Log.i(
                "AD_DEMO",
                String.format("onADError, error code: %d, error msg: %s", error.getErrorCode(),
                        error.getErrorMsg()));
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        Log.i(TAG, "onADLoaded: " + adList.size());
        // Replaces the kept list so that onDestroy destroys the views from this batch.
        this.adList = adList;
        callVideoListAdapter.setNativeExpressADView(adList);
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        // This callback and the ones after it only log and change no state.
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
        // Each ad view kept from the last load is destroyed once the activity itself is destroyed.
        if (adList != null) {
            for (NativeExpressADView ad : adList) {
                ad.destroy();
            }
        }
    }
}
