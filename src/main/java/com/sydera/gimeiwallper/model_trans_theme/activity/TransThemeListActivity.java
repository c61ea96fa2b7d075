/*
 * Shows a two-column grid of transparent-theme videos fetched page by page from a signed list
 * request, with native express ads loaded once and handed to the same adapter. initData shows the
 * loading view, asks for ads, fetches page 1 and attaches the scroll listener; stopping on the
 * last item while no request is out bumps page and fetches again. The request callbacks and
 * onPageFailed clear isLoading, hide the loading view and merge or roll back the page. A switch
 * stored under "is_show_trans_theme" in shared preferences is drawn in onResume and flipped in
 * onClick, which on turning it off either broadcasts a clear action or stops FloatingVideoService.
 */
package com.sydera.gimeiwallper.model_trans_theme.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFullActivity;
import com.sydera.gimeiwallper.byl_base.SmartRecyclerAdapter;
import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.byl_util.AndroidUtil;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.byl_util.ShowToastUtils;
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
import com.sydera.gimeiwallper.model_trans_theme.service.FloatingVideoService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 透明主题视频获取
 */
public class TransThemeListActivity extends BaseFullActivity implements View.OnClickListener, NativeExpressAD.NativeExpressADListener {
    public static final String TAG=TransThemeListActivity.class.getSimpleName();
    private ImageView imgTransTheme;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private CallVideoListAdapter callVideoListAdapter;
    private List<TransThemeBean> list = new ArrayList<>();
    private TextView txtTitle;
    /**
     * Position of the last visible grid cell, written on every scroll and read when scrolling
     * stops; being static, it is one value shared by every instance of this activity.
     */
    private static int lastVisibleItem = 0;
    /**
     * 1-based page sent to the list request; page 1 replaces the list, higher pages append to it.
     * A failed or empty later page steps it back.
     */
    private int page = 1;
    /** True while a page request is out, so the end of the list asks for one page at a time. */
    private boolean isLoading;
    private NativeExpressAD nativeExpressAD;
    /**
     * Ad views from the last successful ad load, kept so onDestroy can destroy each one.
     */
    private List<NativeExpressADView> adList = new ArrayList<>();
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_trans_theme_list);
    }

    @Override
    public void initView() {
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        imgTransTheme = (ImageView) findViewById(R.id.imgTransTheme);
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.btnLocalVideo).setOnClickListener(this);
        findViewById(R.id.relaMoreSet).setOnClickListener(this);
        imgTransTheme.setOnClickListener(this);
        /**
         * 设置recyclerView
         */
        recyclerView.setHasFixedSize(true);
        // Two columns per row, which the ad height in loadAd is sized to match.
        layoutManager=new GridLayoutManager(TransThemeListActivity.this,2);
        recyclerView.setLayoutManager(layoutManager);
        callVideoListAdapter=new CallVideoListAdapter(this);
        new SmartRecyclerAdapter(callVideoListAdapter);
        recyclerView.setAdapter(callVideoListAdapter);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(this,R.dimen.item_offset_2dp));
    }

    @Override
    public void initData() {
        txtTitle.setText("透明主题");
        // Hidden when the list request succeeds or fails.
        showLoading();
        loadAd();
        getThemeList();
        loadingMore();
    }

    /**
     * 根据开关状态刷新开关图标
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume so the icon matches the stored flag after coming back from
        // another screen.
        if(SharedPreferencesUtils.getBooleanDate("is_show_trans_theme")){
            imgTransTheme.setImageResource(R.mipmap.bg_switch_check);
        }else{
            imgTransTheme.setImageResource(R.mipmap.bg_switch_uncheck);
        }
    }



    /**
     * 滑动到底部时加载下一页
     */
    private void loadingMore() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when scrolling has stopped, no request is out and the last cell is
                // visible; with 20 items and lastVisibleItem 19, 19 + 1 == 20, so page goes from 1
                // to 2 and that page is requested.
                if(newState==RecyclerView.SCROLL_STATE_IDLE&&!isLoading&&lastVisibleItem+1==callVideoListAdapter.getItemCount()){
                    page++;
                    getThemeList();

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem=layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgBack://返回
                finish();
                break;
            case R.id.btnLocalVideo://本地视频
                startActivity(new Intent(this,LocalVideoActivity.class));
                break;
            case R.id.imgTransTheme:
                // The icon and the stored flag are always changed together, so the next onResume
                // draws the same state.
                if(SharedPreferencesUtils.getBooleanDate("is_show_trans_theme")){
                    imgTransTheme.setImageResource(R.mipmap.bg_switch_uncheck);
                    SharedPreferencesUtils.setBooleanDate("is_show_trans_theme",false);
                    // When WallUtil.isAvilible is true, turning off is sent as a broadcast;
                    // otherwise the floating video service is stopped directly.
                    if(WallUtil.isAvilible(this)){//通知动态壁纸插件关闭透明主题
                        Intent intent=new Intent();
                        intent.setAction("com.dordario.plug.CLEAR_TRANS");
                        sendBroadcast(intent);
                    }else{
                        FloatingVideoService.clearService();
                    }
                }else{
                    // Turning on only stores the flag and switches the icon; no video playback is
                    // started from here.
                    ShowToastUtils.showShort(this,"请先选择一个视频进行设置");
                    imgTransTheme.setImageResource(R.mipmap.bg_switch_check);
                    SharedPreferencesUtils.setBooleanDate("is_show_trans_theme",true);

                }
                break;
            case R.id.relaMoreSet://更多设置
                // More settings opens only after a video path has been stored under
                // "trans_theme_path", the same key the floating service plays from.
                if(TextUtils.isEmpty(SharedPreferencesUtils.getStringDate("trans_theme_path"))){
                    ShowToastUtils.showShort(TransThemeListActivity.this,"请选择一个视频设置");
                }else {
                    Intent intent=new Intent();
                    intent.putExtra("type",1);
                    intent.setClass(TransThemeListActivity.this,TransThemeActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
    /**
     * 获取列表数据
     */
    private void getThemeList(){
        // One timestamp feeds both the "time" parameter and the sign, which is the MD5 of that
        // time joined by an underscore to a fixed string, so the two must come from this same
        // value.
        String time= TimeUtil.getTimestamp(System.currentTimeMillis());
        // Set before the request is built so that further scroll stops cannot start a second
        // request for the same page.
        isLoading=true;
        Map<String,String> maps=new HashMap<>();
        maps.put("sign",MD5Util.md5(time+ "_"+"YOUR_SIGN_SALT"));
        maps.put("time",time);
        maps.put("page",String.valueOf(page));
        HttpManager http=new HttpManager.Builder().setParames(maps).setUrl(Constants.URL_TRANS_THEME)
                .setUserType(HttpManager.UserType.TYPE_LIST).setContext(TransThemeListActivity.this).build();
        http.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String result) {
                isLoading=false;
                hideLoading();
                LogUtils.i("result_succees",result);
                List<TransThemeBean> beanList=new ArrayList<>();
                // The response body is read as a JSON array of TransThemeBean; the list created on
                // the line above is replaced by this parsed one.
                beanList=GsonManager.getInstance().getGson().fromJson(result,new TypeToken<List<TransThemeBean>>(){}.getType());
                // Page 1 replaces what is shown, which is what the first load from initData uses;
                // later pages are appended below.
                if(page==1){
                    list.clear();
                }
                list.addAll(beanList);
                // A later page past the end of the list is asked again next time, not skipped.
                if(beanList.isEmpty()&&page>1) page--;
                // The adapter is given the same growing list on every page, now holding all pages
                // loaded so far.
                callVideoListAdapter.setData(list);
            }

            @Override
            public void onFailed(String reason) {
                onPageFailed();
                LogUtils.i("result_faile",reason);
                ShowToastUtils.showShort(TransThemeListActivity.this,"请求失败");
            }

            @Override
            public void onError() {
                onPageFailed();
                LogUtils.i("result_error","请求失败");
                ShowToastUtils.showShort(TransThemeListActivity.this,"网络异常，稍后重试");
            }
        });
        http.addData();


    }

    /** A failed request hides the loading view; a failed later page is asked again next time. */
    private void onPageFailed(){
        isLoading=false;
        hideLoading();
        if(page>1) page--;
    }

    /**
     * 加载广告
     */
    private void loadAd() {

        // Ad height is three halves of one column's width: on a 1080 px screen with 8 dp = 24 px,
        // (1080 - 24) / 2 = 528 px per column, / 2f = 264, * 3 = 792 px, which is then turned back
        // into dp for ADSize.
        float height = (ScreenUtils.getScreenWidth(this)-ScreenUtils.dip2px(this,8))/2/2f*3;
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, AndroidUtil.px2dip(this, height ));
        nativeExpressAD = new NativeExpressAD(this, adSize,"YOUR_AD_APP_ID","YOUR_AD_POS_ID", this);
        // Asks the ad SDK for 10 ad views; they arrive later through onADLoaded or onNoAD.
        nativeExpressAD.loadAD(10);
    }

    @Override
    public void onNoAD(AdError adError) {
        // A failed ad load is only logged, and the grid shows the videos without ads.
        Log.i("AD_DEMO", String.format("onADError, error code: %d, error msg: %s", adError.getErrorCode(), adError.getErrorMsg()));
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        Log.i(TAG,"onADLoaded: " + list.size());
        // Kept in the field so onDestroy can release these views, and passed to the adapter to
        // place among the videos.
        adList = list;
        callVideoListAdapter.setNativeExpressADView(list);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each ad view is destroyed when the activity ends.
        if(adList != null) {
            for (NativeExpressADView ad : adList) {
                ad.destroy();
            }
        }
    }
}
