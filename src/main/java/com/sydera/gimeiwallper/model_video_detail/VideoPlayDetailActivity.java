/*
 * Shows a full-screen vertical pager of videos, one item per page, and lets the user comment on a
 * video and set it as a desktop wallpaper, transparent theme or call video. The starting list and
 * position come from the launching Intent; draw-feed ads are attached to items flagged as
 * advertising, and more items are paged in from one of three endpoints chosen by the Intent
 * extras. When scrolling stops, the fully visible player starts looping with the sound setting
 * saved in preferences. A "set as" request arrives as an RxBus event: the video is downloaded
 * through a bound service if it is not cached, the download receiver continues the flow, and
 * inTypeSetWall branches on setType. The receivers, observer, subscriptions and service binding
 * created in initView and initData are all released in onDestroy.
 */
package com.sydera.gimeiwallper.model_video_detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.UMShareAPI;
import com.sydera.gimeiwallper.CountMannager;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.VqsApplication;
import com.sydera.gimeiwallper.byl_base.BaseFullActivity;
import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.byl_rxbus.RxBusDownGuangGaoApk;
import com.sydera.gimeiwallper.byl_service.BaseDownLoadService;
import com.sydera.gimeiwallper.byl_service.LiveWallpaperService;
import com.sydera.gimeiwallper.byl_util.AndroidUtil;
import com.sydera.gimeiwallper.byl_util.FileUtils;
import com.sydera.gimeiwallper.byl_util.ResourcesUtil;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtil;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.byl_util.ShowToastUtils;
import com.sydera.gimeiwallper.byl_util.StringUtils;
import com.sydera.gimeiwallper.byl_util.TimeUtil;
import com.sydera.gimeiwallper.byl_util.WallUtil;
import com.sydera.gimeiwallper.byl_window.InstallApkDialog;
import com.sydera.gimeiwallper.byl_window.SelectSoundDialog;
import com.sydera.gimeiwallper.config.TTAdManagerHolder;
import com.sydera.gimeiwallper.model_call.activity.SetCallVideoActivity;
import com.sydera.gimeiwallper.model_comment.URLContent;
import com.sydera.gimeiwallper.model_comment.utils_deep_copy.DeepCopyList;
import com.sydera.gimeiwallper.model_comment.utils_dialog.CommentListDialog;
import com.sydera.gimeiwallper.model_comment.utils_download.DownloadManager;
import com.sydera.gimeiwallper.model_comment.utils_gson.GsonManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManagerListen;
import com.sydera.gimeiwallper.model_comment.utils_http.down.MD5Util;
import com.sydera.gimeiwallper.model_comment.utils_install.InstallApk;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;
import com.sydera.gimeiwallper.model_comment.utils_recycler_view.RecyclerViewUtils;
import com.sydera.gimeiwallper.model_comment.utils_recycler_view.StopClikView;
import com.sydera.gimeiwallper.model_comment.utils_rxbus.RxBus;
import com.sydera.gimeiwallper.model_comment.utils_share_preference.SharePreferenceManager;
import com.sydera.gimeiwallper.model_comment.utils_volume.VolumeManager;
import com.sydera.gimeiwallper.model_comment.view_music_player.PlayerGroup;
import com.sydera.gimeiwallper.model_data.VideoDetailBean;
import com.sydera.gimeiwallper.model_data.VideoInfoBean;
import com.sydera.gimeiwallper.model_data.about_comment.CommentData;
import com.sydera.gimeiwallper.model_data.about_rxbus.ExchangeDataTag;
import com.sydera.gimeiwallper.model_data.about_rxbus.RxBusExchangeData;
import com.sydera.gimeiwallper.model_recomment.RecVideoAdapter;
import com.sydera.gimeiwallper.model_recomment.popwindow.PopComment;
import com.sydera.gimeiwallper.model_recomment.popwindow.PopCommentListAdapter;
import com.sydera.gimeiwallper.model_recomment.popwindow.PopWindowManager;
import com.sydera.gimeiwallper.model_trans_theme.activity.TransThemeActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class VideoPlayDetailActivity extends BaseFullActivity implements View.OnClickListener {

    //视频播放列表
    private RecyclerView recyclerView;
    /**
     * Adapter for the video pager; every data change pushes the whole shared list through
     * setRefreshData.
     */
    private RecVideoAdapter adapter;
    /**
     * Layout manager that the pager's scroll listener queries for the first and last visible
     * adapter positions.
     */
    private LinearLayoutManager manager;

    ///评论列表相关控件
    //0.最外层控件
    private RelativeLayout relativeLayout;
    //1.取消按钮
    private View cancel;
    //2.标题
    private TextView popTitle;
    //3.评论列表
    private RecyclerView recyclerViewComment;

    /**
     * Rebuilt on every initCommentData call, so each opening of the panel starts with a fresh
     * comment adapter.
     */
    private PopCommentListAdapter popCommentListAdapter;

    /**
     * Shared comment popup obtained from PopWindowManager; showEditPop re-registers its listener
     * on each opening and hideList dismisses it.
     */
    private PopComment popComment;
    /**
     * Reply target: when both oldUserId and oldCommentId are non-empty, showEditPop opens the
     * dialog as a reply (level 2); empty strings mean a top-level comment. showList and the
     * dialog's dismiss callbacks reset them to "".
     */
    private String oldUserId = "";
    private String oldCommentId = "";
    /**
     * Replaced by a fresh JSONObject at the start of hideList and checked once the hide animation
     * ends; it is sent to the server only when DeepCopyList.isAllFieldNull reports false.
     */
    private JSONObject object;
    /**
     * Deep copy of the last fetched comments in server order, taken before the displayed list is
     * reversed.
     */
    private List<CommentData> commentlist = new ArrayList<>();
    private int commentPageNum = 1;

    private CommentListDialog dialog;

    private PlayerGroup playerGroup;
    private TTAdNative mTTAdNative;
    /**
     * Ads from the draw-feed request, null until that request succeeds; the paging callbacks reuse
     * them, so pages that arrive while it is still null get no ad attached.
     */
    private List<TTDrawFeedAd> listAds;
    /**
     * rxBus and rxDownApk are assigned in reciverRxBus; each non-null subscription is disposed in
     * onDestroy so the bus stops calling into a destroyed activity.
     */
    private Disposable rxBus = null, rxDownApk = null, rxVideoList = null;
    /**
     * Id of the current ad APK download, 0 when there is none; starting a new download clears the
     * previous task first.
     */
    private long downloadId = 0;
    /**
     * Request code for the live-wallpaper picker; onActivityResult returns to the desktop when it
     * sees this code.
     */
    private int SET_WALL_PAGE = 100;
    private ImageView imgVolume;
    private StopClikView stopClikView;
    private String TAG = VideoPlayDetailActivity.class.getSimpleName();
    private Constants.SoundModel SOUND_MODE = Constants.SoundModel.SOUND_CLOSE;
    private SelectSoundDialog selectSoundDialog;
    private SettingsContentObserver settingsContentObserver;
    /**
     * Request code for the app-details settings screen; its result sets isFirst to false.
     */
    private final int SETTING_ENTER = 1023;
    private DownloadManager downloadManager;
    /**
     * Stays true until the user returns from the settings screen, and decides whether a storage
     * failure opens settings or only shows a toast.
     */
    private boolean isFirst = true;
    private int lastPlayPosition = 0;
    private boolean isFirstShow = true;
    /**
     * Set asynchronously in onServiceConnected; showDialogType calls it to start video downloads.
     */
    private BaseDownLoadService serDown;
    /**
     * Network URL of the video being set; the install-success receiver rebuilds the local .mp4
     * path from it.
     */
    private String curUrl;
    private InstallApkDialog installApkDialog;
    /**
     * Shared backing list for the pager: replaced by the Intent's list in initData, then cleared
     * or appended to by the paging callbacks. The scroll listener indexes into it by adapter
     * position.
     */
    private List<VideoInfoBean> list = new ArrayList<>();
    private BroadcastReceiver broadcastReceiver;
    /**
     * Chosen target: 0 desktop wallpaper, 1 transparent theme, 2 call video, written by the RxBus
     * handler and read by inTypeSetWall and toSetAnimWall.
     */
    private int setType = 0;

    private String type;
    /**
     * Adapter position of the video the user tapped to open this screen; the pager scrolls there
     * once the ad request finishes.
     */
    private int curPosition;
    /**
     * Page number of the last paged request; it is incremented before each fetch, and a success on
     * page 1 replaces the list instead of appending.
     */
    private int page;
    private String tid;
    private String searchWord;
    /**
     * Category id, -1 when no "cid" extra was given; only a value above 0 routes paging to
     * getCategoryDetail.
     */
    private int cid = -1;
    private BroadcastReceiver installBroadcastReceiver;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_video_play_detail);
    }

    @Override
    public void initView() {
        // Binding is asynchronous, so serDown stays null until the connection callback runs; it is
        // unbound in onDestroy.
        downloadManager = new DownloadManager(this);
        Intent i = new Intent();
        i.setClass(this, BaseDownLoadService.class);
        bindService(i, connection, this.BIND_AUTO_CREATE);

        IntentFilter mfilter = new IntentFilter();
        // The download service reports progress on this action; DownLoadStateCast interprets the
        // "state" extra.
        mfilter.addAction("RecommendPlayerListFragment");
        downLoadStateCast = new DownLoadStateCast();
        this.registerReceiver(downLoadStateCast, mfilter);


        installApkDialog = new InstallApkDialog(this);
        selectSoundDialog = new SelectSoundDialog(this);

        recyclerView = findViewById(R.id.f_recommend_player_recycler);
        imgVolume = findViewById(R.id.imgVolume);
        stopClikView = findViewById(R.id.f_recommend_stop);
        initCommentView();
        findViewById(R.id.imgBack).setOnClickListener(this);
        // loadDrawNativeAd in initData uses this loader, so it has to exist before that call.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);

    }

    /**
     * Reads the starting data from the Intent, wires the pager and the receivers, and starts the
     * ad request that makes the first page visible.
     */
    @Override
    public void initData() {
        registerInstallReceiver();
        registerToDeskReceiver();

        adapter = new RecVideoAdapter(this);
        dialog = new CommentListDialog(this);
        popComment = PopWindowManager.getInstance().getPopComment(this);
        // The caller must supply a serializable "video_detail" extra; its list becomes the pager's
        // backing list.
        VideoDetailBean videoDetailBean = (VideoDetailBean) getIntent().getSerializableExtra("video_detail");
        list = videoDetailBean.list;

        curPosition = getIntent().getIntExtra("position", 0);
        // Without a "page" extra page stays 0, so the first paging fetch asks for page 1, and that
        // success branch clears the list before appending.
        if (getIntent().hasExtra("page")) {
            page = getIntent().getIntExtra("page", 0);
        }

        if (getIntent().hasExtra("cid")) {
            cid = getIntent().getIntExtra("cid", 0);
            type = getIntent().getStringExtra("type");
        }


        // When both "cid" and "tid" are present, type is taken from the later read; paging still
        // prefers the category endpoint because cid is checked first.
        if (getIntent().hasExtra("tid")) {
            tid = getIntent().getStringExtra("tid");
            type = getIntent().getStringExtra("type");
            searchWord = getIntent().getStringExtra("searchWord");
        }

        // addData attaches the adapter and layout manager before the ad callbacks call
        // scrollToPosition and startPlay on the pager.
        addData();
        loadDrawNativeAd();
        reciverRxBus();

        showVolume();
        registerVolumeChangeReceiver();

        // Reports a view of the opening video; curPosition has to be a valid index into list.
        CountMannager.submitCount("1", String.valueOf(list.get(curPosition).getVid()));
        // Taps on an item's comment control arrive here with that video's comment count and id and
        // open the sliding comment panel.
        adapter.setPopClik(new RecVideoAdapter.PopClik() {
            @Override
            public void editClikListen(String commmentCount, String videoIds) {
                showList(commmentCount, videoIds);
            }
        });

    }

    //回到桌面广播接收
    private void registerToDeskReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.sydera.gimeiwallper.TO_DESKTOP");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                WallUtil.toDesktop(VideoPlayDetailActivity.this);
            }
        };

        registerReceiver(broadcastReceiver, intentFilter);
    }

    //设置视频壁纸广播接收
    private void registerInstallReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.sydera.gimeiwallper.INSTALL_SUCCESS");
        installBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                inTypeSetWall(FileUtils.SDPATH + StringUtils.splitString
                        (curUrl) + ".mp4");
            }
        };
        registerReceiver(installBroadcastReceiver, intentFilter);
    }

    /**
     * Announces that a download finished so that listeners of UPDATE_DOWNLOAD can refresh.
     */
    private void sendBroadcastUpdate() {
        Intent intent = new Intent();
        intent.setAction("com.sydera.gimeiwallper.UPDATE_DOWNLOAD");
        sendBroadcast(intent);
    }

    /**
     * Requests up to three 1080x1920 draw-feed ads. Every outcome (error, empty result, success)
     * ends by refreshing the adapter, scrolling to curPosition and starting playback, so the list
     * is shown even when no ad arrives.
     */
    private void loadDrawNativeAd() {

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_DRAW_AD_CODE_ID") //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setAdCount(3)
                .build();

        //请求广告，调用feed广告异步请求接口，加载到广告后，拿到广告素材自定义渲染
        mTTAdNative.loadDrawFeedAd(adSlot, new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onError(int i, String s) {
                LogUtils.i(TAG, s);
                adapter.setRefreshData(list);
                recyclerView.scrollToPosition(curPosition);
                startPlay();
            }

            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    LogUtils.i("DrawNativeVideoActivity", " ad is null!");
                    adapter.setRefreshData(list);
                    recyclerView.scrollToPosition(curPosition);
                    startPlay();
                    return;
                }
                // Each flagged item gets one of the loaded ads picked at random, so one ad object
                // can back several items; with 3 ads and 5 flagged items each item gets index 0, 1
                // or 2.
                listAds = ads;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getIs_advertising() == 1) {
                        int random = new Random().nextInt(listAds.size());
                        TTDrawFeedAd ttDrawFeedAd = listAds.get(random);
                        ttDrawFeedAd.setActivityForDownloadApp(VideoPlayDetailActivity.this);
                        ttDrawFeedAd.setCanInterruptVideoPlay(true);
                        ttDrawFeedAd.setPauseIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_ovl_close), 60);
                        list.get(i).ad = ttDrawFeedAd;
                    }
                }
                adapter.setRefreshData(list);
                recyclerView.scrollToPosition(curPosition);
                startPlay();
            }
        });
    }

    /**
     * Fetches the next page of the default home list for page, signed with an MD5 of the timestamp
     * joined to a fixed suffix by "_". Parsed items get ads attached like the initial load and are
     * merged into the shared list.
     */
    private void getVideoList() {
        String time = TimeUtil.getTimestamp(System.currentTimeMillis());
        Map<String, String> param = new HashMap<>();
        param.put("sign", MD5Util.md5(time + "_" + "YOUR_SIGN_SALT"));
        param.put("time", time);
        param.put("uid", SharedPreferencesUtils.getStringDate("user_id"));
        // The "mid" extra selects the list; when absent the request falls back to "2".
        param.put("mid", getIntent().hasExtra("mid") ? getIntent().getStringExtra("mid") : "2");
        param.put("page", String.valueOf(page));

        HttpManager manager = new HttpManager.Builder()
                .setUrl(Constants.URL_HOME_LIST)
                .setParames(param)
                .setUserType(HttpManager.UserType.TYPE_LIST)
                .setContext(this)
                .build();

        manager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String request) {
                hideLoading();
                LogUtils.i("result_succees", request);
                List<VideoInfoBean> videoInfoBeans = new ArrayList<>();
                videoInfoBeans = GsonManager.getInstance().getGson().fromJson(request, new TypeToken<List<VideoInfoBean>>(

                ) {
                }.getType());

                // Page 1 replaces the current items; later pages are appended after the existing
                // ones.
                if (page == 1) {
                    list.clear();
                }
                for (int i = 0; i < videoInfoBeans.size(); i++) {
                    // Ads are attached only when the earlier draw-feed request produced at least
                    // one ad.
                    if (videoInfoBeans.get(i).getIs_advertising() == 1 && listAds != null && !listAds.isEmpty()) {
                        int random = new Random().nextInt(listAds.size());
                        TTDrawFeedAd ttDrawFeedAd = listAds.get(random);
                        ttDrawFeedAd.setActivityForDownloadApp(VideoPlayDetailActivity.this);
                        ttDrawFeedAd.setCanInterruptVideoPlay(true);
                        ttDrawFeedAd.setPauseIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_ovl_close), 60);
                        videoInfoBeans.get(i).ad = ttDrawFeedAd;
                    }
                }
                list.addAll(videoInfoBeans);
                adapter.setRefreshData(list);
                // startPlay plays the first attached child view, which after an append is still
                // the page on screen.
                startPlay();
            }

            @Override
            public void onFailed(String reason) {
                LogUtils.i("result_faile", reason);
                ShowToastUtils.showShort(VideoPlayDetailActivity.this, "请求失败");
            }

            @Override
            public void onError() {
                ShowToastUtils.showShort(VideoPlayDetailActivity.this, "网络异常，稍后重试");
            }
        });

        manager.addData();
    }

    /**
     * Same paging flow as getVideoList, but queries the category endpoint with cid, page and the
     * given type.
     */
    private void getCategoryDetail(String type) {
        String time = TimeUtil.getTimestamp(System.currentTimeMillis());
        Map<String, String> param = new HashMap<>();
        param.put("sign", MD5Util.md5(time + "_" + "YOUR_SIGN_SALT"));
        param.put("time", time);
        param.put("cid", String.valueOf(cid));
        param.put("page", String.valueOf(page));
        param.put("type", type);

        HttpManager manager = new HttpManager.Builder()
                .setUrl(Constants.URL_CATEGORY_DETAIL)
                .setParames(param)
                .setUserType(HttpManager.UserType.TYPE_OBJECT)
                .setContext(this)
                .build();

        manager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String request) {
                hideLoading();
                LogUtils.i("result_succees", request);
                List<VideoInfoBean> videoInfoBeans = new ArrayList<>();
                videoInfoBeans = GsonManager.getInstance().getGson().fromJson(request, new TypeToken<List<VideoInfoBean>>(

                ) {
                }.getType());
                // As in getVideoList, page 1 clears the list before the new items are appended.
                if (page == 1) {
                    list.clear();
                }
                for (int i = 0; i < videoInfoBeans.size(); i++) {
                    if (videoInfoBeans.get(i).getIs_advertising() == 1 && listAds != null && !listAds.isEmpty()) {
                        int random = new Random().nextInt(listAds.size());
                        TTDrawFeedAd ttDrawFeedAd = listAds.get(random);
                        ttDrawFeedAd.setActivityForDownloadApp(VideoPlayDetailActivity.this);
                        ttDrawFeedAd.setCanInterruptVideoPlay(true);
                        ttDrawFeedAd.setPauseIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_ovl_close), 60);
                        videoInfoBeans.get(i).ad = ttDrawFeedAd;
                    }
                }
                list.addAll(videoInfoBeans);
                adapter.setRefreshData(list);
                startPlay();
            }

            @Override
            public void onFailed(String reason) {
                LogUtils.i("result_faile", reason);
                ShowToastUtils.showShort(VideoPlayDetailActivity.this, "请求失败");
            }

            @Override
            public void onError() {
                ShowToastUtils.showShort(VideoPlayDetailActivity.this, "网络异常，稍后重试");
            }
        });

        manager.addData();
    }

    /**
     * Same paging flow again, for search results by tag id and search words.
     */
    private void getSearchResult(String type, String tid, String searchWord) {
        String time = TimeUtil.getTimestamp(System.currentTimeMillis());
        Map<String, String> param = new HashMap<>();
        param.put("sign", MD5Util.md5(time + "_" + "YOUR_SIGN_SALT"));
        param.put("time", time);
        param.put("tid", tid);
        param.put("search_words", searchWord);
        param.put("page", String.valueOf(page));
        param.put("type", type);

        HttpManager manager = new HttpManager.Builder()
                .setUrl(Constants.URL_SEARCH_HOT_TAG)
                .setParames(param)
                .setUserType(HttpManager.UserType.TYPE_LIST)
                .setContext(this)
                .build();

        manager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String request) {
                hideLoading();
                LogUtils.i("result_succees", request);
                List<VideoInfoBean> videoInfoBeans = new ArrayList<>();
                videoInfoBeans = GsonManager.getInstance().getGson().fromJson(request, new TypeToken<List<VideoInfoBean>>(

                ) {
                }.getType());
                // Page 1 replaces the list; later pages append.
                if (page == 1) {
                    list.clear();
                }
                for (int i = 0; i < videoInfoBeans.size(); i++) {
                    if (videoInfoBeans.get(i).getIs_advertising() == 1 && listAds != null && !listAds.isEmpty()) {
                        int random = new Random().nextInt(listAds.size());
                        TTDrawFeedAd ttDrawFeedAd = listAds.get(random);
                        ttDrawFeedAd.setActivityForDownloadApp(VideoPlayDetailActivity.this);
                        ttDrawFeedAd.setCanInterruptVideoPlay(true);
                        ttDrawFeedAd.setPauseIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_ovl_close), 60);
                        videoInfoBeans.get(i).ad = ttDrawFeedAd;
                    }
                }
                list.addAll(videoInfoBeans);
                adapter.setRefreshData(list);
                startPlay();
            }

            @Override
            public void onFailed(String reason) {
                LogUtils.i("result_faile", reason);
                ShowToastUtils.showShort(VideoPlayDetailActivity.this, "请求失败");
            }

            @Override
            public void onError() {
                ShowToastUtils.showShort(VideoPlayDetailActivity.this, "网络异常，稍后重试");
            }
        });

        manager.addData();
    }

    /**
     * Slides the comment panel up from 1280 px below its resting place to 0 over 200 ms, loads the
     * video's comments, and clears the reply target so the edit popup starts in top-level mode
     * (level 1).
     */
    private void showList(String commentCount, String videoId) {

        relativeLayout.setVisibility(View.VISIBLE);

        ObjectAnimator animator = ObjectAnimator.ofFloat(relativeLayout, "translationY",
                1280, 0);
        animator.setDuration(200);
        animator.start();

        initCommentData(commentCount, videoId);
        oldUserId = "";
        oldCommentId = "";
        showEditPop(videoId,
                "",
                1);
    }

    /**
     * Configures the pager: a vertical list where PagerSnapHelper snaps each fling to exactly one
     * full-screen item, and a scroll listener that starts playback and requests the next page when
     * scrolling stops.
     */
    private void addData() {

        manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        //整页滑动
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            // Updated in onScrolled and read when the scroll state turns idle; after a snap,
            // lastVisibleItem is the adapter position of the item on screen.
            int lastVisibleItem, visibleCount, firstVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:

                        // Ad items hide the volume button and are not auto-played; normal videos
                        // show it and start the fully visible player.
                        if (list.get(lastVisibleItem).getIs_advertising() == 0) {
                            imgVolume.setVisibility(View.VISIBLE);
                            autoPlayVideo(recyclerView);
                        } else {
                            imgVolume.setVisibility(View.GONE);
                        }

                        // Prefetches when the pager settles on the second-to-last item; with 10
                        // items, settling on index 8 increments page and starts a fetch.
                        if (lastVisibleItem == list.size() - 2) {
                            page++;

                            // Source priority: category when cid is above 0, then search when tid
                            // is non-empty; otherwise the home list, unless the Intent carries
                            // "isAlbum", in which case no page is requested.
                            if (cid > 0) {
                                getCategoryDetail(type);
                            } else if (!TextUtils.isEmpty(tid)) {
                                getSearchResult(type, tid, searchWord);
                            } else if (!getIntent().hasExtra("isAlbum")) {
                                getVideoList();
                            }
                        }
                        break;
                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only positions are recorded while scrolling; playback decisions wait for the
                // idle state.
                firstVisibleItem = manager.findFirstVisibleItemPosition();
                lastVisibleItem = manager.findLastVisibleItemPosition();
                visibleCount = lastVisibleItem - firstVisibleItem;
            }

            /**
             * 滚动自动播放
             *
             * @param recyclerView
             */
            private void autoPlayVideo(RecyclerView recyclerView) {

                // getChildAt takes child indices rather than adapter positions; the null checks
                // skip indices with no attached child.
                for (int i = 0; i < lastVisibleItem + 1; i++) {
                    if (recyclerView != null && recyclerView.getChildAt(i) != null) {
                        IjkVideoView ijkVideoView = recyclerView.getChildAt(i).findViewById(R.id.videoPlayer);
                        if (ijkVideoView != null) {
                            Rect rect = new Rect();
                            ijkVideoView.getLocalVisibleRect(rect);
                            int videoheight = ijkVideoView.getHeight();
                            if (rect.top == 0 && rect.bottom == videoheight) {
                                ijkVideoView.setLooping(true);
                                //开始播放
                                ijkVideoView.start();
                                setVideoSound(ijkVideoView);
                                return;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 进入页面自动开始播放
     */
    private void startPlay() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                View view = recyclerView.getChildAt(0);
                if (view != null) {
                    IjkVideoView ijkVideoView = view.findViewById(R.id.videoPlayer);
                    ijkVideoView.setLooping(true);
                    ijkVideoView.start();
                    setVideoSound(ijkVideoView);
                }
            }
        });
    }

    /**
     * The dialog receives the local video path and setType; its close and show buttons are handled
     * in this activity's onClick, which continues with toSetAnimWall.
     */
    private void showSoundDialog(String videoUrl) {
        selectSoundDialog.show();
        selectSoundDialog.setVideoUrl(videoUrl);
        selectSoundDialog.setType(setType);
        selectSoundDialog.setAnim();
    }

    /**
     * Applies the saved "video_sound" preference: 0 mutes the player and deselects the button, any
     * other value raises the system volume through VolumeManager and plays at full volume.
     */
    private void setVideoSound(IjkVideoView ijkVideoView) {
        if (SharedPreferencesUtils.getIntDate("video_sound") == 0) {
            imgVolume.setSelected(false);
            ijkVideoView.setVolume(0.0f, 0.0f);
        } else {
            imgVolume.setSelected(true);
            VolumeManager.getInstance(this).OpenVolume();
            ijkVideoView.setVolume(1, 1);
        }
    }

    private void showInstallDialog(String videoUrl) {
        installApkDialog.setVideoUrl(videoUrl);
        installApkDialog.show();
    }

    /**
     * Initialises the mute button from VolumeManager's model: 0 deselects it, 2 selects it, and 1
     * selects it only when the volume count is non-zero. Taps toggle the current player's volume
     * and store the choice in "video_sound" for setVideoSound.
     */
    private void showVolume() {
        //初始化静音按钮状态
        switch (VolumeManager.getInstance(VqsApplication.context).getVolumeModel()) {
            case 0:
                imgVolume.setSelected(false);

                break;
            case 1:
                if (VolumeManager.getInstance(VqsApplication.context).getVolumeCount() == 0) {
                    imgVolume.setSelected(false);
                } else {
                    imgVolume.setSelected(true);
                }

                break;
            case 2:

                imgVolume.setSelected(true);
                break;
        }
        imgVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgVolume.isSelected()) {
                    imgVolume.setSelected(false);
                    VideoViewManager.instance().getCurrentVideoPlayer().setVolume(0.0f, 0.0f);
                    SharedPreferencesUtils.setIntDate("video_sound", 0);
                } else {
                    imgVolume.setSelected(true);
                    VolumeManager.getInstance(VqsApplication.context).OpenVolume();
                    VideoViewManager.instance().getCurrentVideoPlayer().setVolume(1, 1);
                    SharedPreferencesUtils.setIntDate("video_sound", 1);
                }
            }
        });
    }

    /**
     * Prepares the comment panel for one video: cancel and background taps close it, the title
     * shows the passed count until the loaded list replaces it, and tapping a comment sets the
     * reply target and reopens the edit popup at level 2.
     */
    private void initCommentData(String commentCount, String videoId) {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popComment != null) {
                    popComment.dissMiss();
                }
                hideList();
            }
        });
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popComment != null) {
                    popComment.dissMiss();
                }
                hideList();
            }
        });


        popTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The count from the item is only a placeholder; getCommentList overwrites the title with
        // the adapter's item count once comments load.
        popTitle.setText(String.format(getResources().getString(R.string.pop_comment), commentCount));
        popCommentListAdapter = new PopCommentListAdapter(this);

        recyclerViewComment.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewComment.setAdapter(popCommentListAdapter);

        getCommentList(videoId);

        recyclerViewComment.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (RecyclerViewUtils.isSlideToBottom(recyclerView)) {
                    }
                }
            }
        });

        popCommentListAdapter.setClikListen(new PopCommentListAdapter.CommentClikListen() {
            @Override
            public void onClik(String userId, String commmentId, String comment, String name) {
                oldUserId = userId;
                oldCommentId = commmentId;
                showEditPop(videoId,
                        name,
                        2);
            }
        });
    }

    /**
     * Two entry paths. Without a reply target, the comment dialog opens when the popup reports a
     * dismiss. With both ids set, the dialog opens at once with a "reply to name" hint. In both
     * paths a successful send reloads the comments, and closing the dialog clears the target and
     * hides the panel.
     */
    private void showEditPop(String videoId, String name, int level) {
        popComment.setReportListen(new PopComment.CommentReportListen() {
            @Override
            public void onDismiss() {
                // Checked when the popup reports its dismiss rather than when it is registered, so
                // a reply target set after registration is respected.
                if (oldUserId == null || oldUserId.isEmpty()) {
                    dialog.showDialog(VideoPlayDetailActivity.this,
                            getResources().getString(R.string.recommend_comment_hint),
                            videoId,
                            oldUserId,
                            oldCommentId,
                            level);
                    dialog.setCommentListener(new CommentListDialog.SendCommentListener() {
                        @Override
                        public void success() {
                            getCommentList(videoId);
                            ShowToastUtils.showShort(VideoPlayDetailActivity.this, "评论成功");
                        }

                        @Override
                        public void faild() {

                        }

                        @Override
                        public void error() {

                        }
                    });
                    dialog.setListen(new CommentListDialog.EditTextListen() {
                        @Override
                        public void onDissmiss() {
                            // Only the user id is cleared here; oldCommentId is reset by the next
                            // showList.
                            oldUserId = "";
                            hideList();
                        }
                    });
                }
            }
        }).PopWindowComment();

        // A reply needs both ids; otherwise only the deferred top-level path above applies.
        if (oldUserId != null && !oldUserId.isEmpty() && oldCommentId != null && !oldCommentId.isEmpty()) {
            dialog.showDialog(VideoPlayDetailActivity.this,
                    String.format(getResources().getString(R.string.comment_user_hint), name),
                    videoId,
                    oldUserId,
                    oldCommentId,
                    level);
            dialog.setCommentListener(new CommentListDialog.SendCommentListener() {
                @Override
                public void success() {
                    getCommentList(videoId);
                    ShowToastUtils.showShort(VideoPlayDetailActivity.this, "评论成功");
                }

                @Override
                public void faild() {

                }

                @Override
                public void error() {

                }
            });
            dialog.setListen(new CommentListDialog.EditTextListen() {
                @Override
                public void onDissmiss() {
                    oldUserId = "";
                    oldCommentId = "";
                    hideList();
                }
            });
        }
    }

    /**
     * Closes the dialog and popup, then slides the panel back to 1280 px over 200 ms and hides it
     * once the animation ends. Only then is object checked and, if it holds data, sent to the
     * server; any exception from that check or the send is printed.
     */
    private void hideList() {
        dialog.dismiss();
        object = new JSONObject();
        ObjectAnimator animator = ObjectAnimator.ofFloat(relativeLayout, "translationY",
                0, 1280);
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                relativeLayout.setVisibility(View.GONE);
                try {
                    if (!DeepCopyList.isAllFieldNull(object)) {
                        sendCommmentListChange(object.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        popComment.dissMiss();
        animator.start();
    }


    /**
     * Loads all comments for a video with a signed request. On success the server order is kept in
     * commentlist, the list is reversed for display, and the title shows the displayed count.
     * Failures are ignored, so the previous list stays visible.
     */
    private void getCommentList(String videoId) {
        String time = TimeUtil.getTimestamp(System.currentTimeMillis());
        Map<String, String> param = new HashMap<>();
        param.put("sign", MD5Util.md5(time + "_" + "YOUR_SIGN_SALT"));
        param.put("time", time);
        param.put("vid", videoId);

        HttpManager manager = new HttpManager.Builder()
                .setParames(param)
                .setUrl(Constants.URL_COMMENT_LIST)
                .setUserType(HttpManager.UserType.TYPE_LIST)
                .setContext(this)
                .build();
        manager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String request) {
                // This local list shadows the activity's video list; only comment data is touched
                // in this callback.
                List<CommentData> list = GsonManager.getInstance().getGson().fromJson(request, new TypeToken<List<CommentData>>(

                ) {
                }.getType());
                try {
                    // The copy is taken before Collections.reverse, so commentlist keeps the
                    // server order while the adapter shows the reversed order.
                    commentlist = DeepCopyList.deepCopy(list);
                    Collections.reverse(list);
                    popCommentListAdapter.setList(list);
                    popTitle.setText(String.format(getResources().getString(R.string.pop_comment), String.valueOf(popCommentListAdapter.getItemCount())));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String reason) {

            }

            @Override
            public void onError() {

            }
        });

        manager.addData();
    }

    /**
     * Posts a change description as "b" with the user id as "a"; every outcome is only logged.
     */
    private void sendCommmentListChange(String change) {
        Map<String, String> param = new HashMap<>(2);
        param.put("a", String.valueOf(SharePreferenceManager.getInstance(this).getUserId()));
        param.put("b", change);


        HttpManager manager = new HttpManager.Builder()
                .setContext(this)
                .setParames(param)
                .setUrl(URLContent.URL_COMMENT_LIST_CHANGE)
                .setUserType(HttpManager.UserType.TYPE_OBJECT)
                .build();
        manager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String request) {
                LogUtils.e(TAG, request);
            }

            @Override
            public void onFailed(String reason) {
                LogUtils.e(TAG, reason);
            }

            @Override
            public void onError() {
                LogUtils.e(TAG, "error");

            }
        });

        manager.addData();
    }

    /**
     * Signed counting request for a video id and type; failures show the same toasts as the paging
     * calls.
     */
    private void submitCount(String type, int vid) {
        String time = TimeUtil.getTimestamp(System.currentTimeMillis());
        Map<String, String> param = new HashMap<>();
        param.put("sign", MD5Util.md5(time + "_" + "YOUR_SIGN_SALT"));
        param.put("time", time);
        param.put("type", type);
        param.put("uid", SharedPreferencesUtils.getStringDate("user_id"));
        param.put("vid", String.valueOf(vid));

        HttpManager manager = new HttpManager.Builder()
                .setUrl(Constants.URL_COUNT)
                .setParames(param)
                .setUserType(HttpManager.UserType.TYPE_OBJECT)
                .setContext(this)
                .build();

        manager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String request) {
                LogUtils.i("result_succees", request);
            }

            @Override
            public void onFailed(String reason) {
                LogUtils.i("result_faile", reason);
                ShowToastUtils.showShort(VideoPlayDetailActivity.this, "请求失败");
            }

            @Override
            public void onError() {
                ShowToastUtils.showShort(VideoPlayDetailActivity.this, "网络异常，稍后重试");
            }
        });

        manager.addData();
    }

    /**
     * Looks up the comment panel's views; initCommentData and showList need them, so this runs
     * from initView.
     */
    private void initCommentView() {
        //0.最外层控件
        relativeLayout = (RelativeLayout) findViewById(R.id.f_recommend_comment_lsit);
        //1.取消按钮
        cancel = findViewById(R.id.pop_comment_cancel);
        //2.标题
        popTitle = (TextView) findViewById(R.id.pop_comment_title);
        //3.评论列表
        recyclerViewComment = (RecyclerView) findViewById(R.id.pop_comment_recycler);
    }

    /**
     * 接收动态壁纸安装完成之后设置播放视频
     */
    private void reciverRxBus() {
        rxBus = RxBus.getDefault().toObservable(RxBusExchangeData.class)
                .subscribe(new Consumer<RxBusExchangeData>() {
                    @Override
                    public void accept(RxBusExchangeData rxBusExchangeData) throws Exception {
                        switch (rxBusExchangeData.getType()) {
                            // Each of the three targets only sets setType and curUrl before the
                            // shared download-or-continue step in showDialogType.
                            case ExchangeDataTag.SHOW_CALL_VIDEO:
                                setType = 2;
                                curUrl = rxBusExchangeData.getMsg();
                                showDialogType(curUrl);
                                break;
                            case ExchangeDataTag.SET_TRANS_THEME:
                                setType = 1;
                                curUrl = rxBusExchangeData.getMsg();
                                showDialogType(curUrl);
                                break;
                            case ExchangeDataTag.SET_DESKTOP_WALLPAPER:
                                setType = 0;
                                curUrl = rxBusExchangeData.getMsg();
                                showDialogType(curUrl);
                                break;
                        }
                    }
                });

        rxDownApk = RxBus.getDefault().toObservable(RxBusDownGuangGaoApk.class)
                .subscribe(new Consumer<RxBusDownGuangGaoApk>() {
                    @Override
                    public void accept(RxBusDownGuangGaoApk rxBusDownGuangGaoApk) throws Exception {
                        switch (rxBusDownGuangGaoApk.getType()) {
                            case ExchangeDataTag.DOWN_GUANGGAO_APK:
                                // Only one ad APK download is tracked at a time; a new request
                                // cancels the previous task, and the file is named after the
                                // current time in milliseconds.
                                if (downloadId != 0) {
                                    downloadManager.clearCurrentTask(downloadId);
                                }
                                downloadId = downloadManager.download(rxBusDownGuangGaoApk.getUrl(), System.currentTimeMillis() + ".apk", rxBusDownGuangGaoApk.getUrl());
                                break;
                            case ExchangeDataTag.IS_SHOW_INSTALL_APK:
                                // isInstall 0 still offers the install dialog; after the user has
                                // declined (1), the sound dialog is shown directly.
                                if (isInstall == 0) {
                                    showInstallDialog(rxBusDownGuangGaoApk.getUrl());
                                } else {
                                    showSoundDialog(rxBusDownGuangGaoApk.getUrl());
                                }
                                break;
                            case ExchangeDataTag.INSTALL_APK:
                                // The user chose to install: the URL and flag are saved, then the
                                // bundled APK is copied from assets to SDPATH and handed to the
                                // installer. The INSTALL_SUCCESS receiver continues with curUrl.
                                isInstall = 0;
                                SharedPreferencesUtil.instanseShareUtil().setVideoNetPath(VideoPlayDetailActivity.this, rxBusDownGuangGaoApk.getUrl());
                                SharedPreferencesUtil.instanseShareUtil().setInstallApk(VideoPlayDetailActivity.this, true);
                                ResourcesUtil.copyApkFromAssets(VideoPlayDetailActivity.this, Constants.QISHI_ZHUO_MIAN, FileUtils.SDPATH);
                                InstallApk.installApk(VideoPlayDetailActivity.this, FileUtils.SDPATH + Constants.QISHI_ZHUO_MIAN);
                                break;
                            case ExchangeDataTag.NOT_INSTALL_APK:
                                // The user declined: isInstall is set to 1 so later steps use this
                                // app's own live wallpaper, and the set-as flow continues at once.
                                isInstall = 1;
                                inTypeSetWall(rxBusDownGuangGaoApk.getUrl());
                                SharedPreferencesUtil.instanseShareUtil().setVideoNetPath(VideoPlayDetailActivity.this, rxBusDownGuangGaoApk.getUrl());
                                SharedPreferencesUtil.instanseShareUtil().setInstallApk(VideoPlayDetailActivity.this, false);
                                break;
                            case ExchangeDataTag.SHOW_SOUND_DIALOG:
                                rxBusDownGuangGaoApk.getUrl();
                                break;
                        }
                    }
                });
    }

    /**
     * Restarts playback of the page on screen, because onPause released the player.
     */
    @Override
    public void onResume() {
        super.onResume();
        startPlay();
        SharedPreferencesUtil.instanseShareUtil().getVideoNetPath(this);
        SharedPreferencesUtil.instanseShareUtil().getInstallApk(this);
        WallUtil.isAvilible(this);
    }

    /**
     * Pauses the music player group if present and releases the shared video player; onResume
     * starts it again through startPlay.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (playerGroup != null) {
            playerGroup.pausePlay();
        }
        VideoViewManager.instance().releaseVideoPlayer();
    }

    @Override
    public void onBackPressed() {
        // The shared player gets first chance at the back key; when it consumes the key the
        // activity stays open.
        if (VideoViewManager.instance().onBackPressed()) return;
        super.onBackPressed();
    }

    /**
     * Tears down everything registered in initView and initData, stops the shared player, and
     * calls super last.
     */
    @Override
    public void onDestroy() {
        unregisterVolumeChangeReceiver();
        if (playerGroup != null) {
            playerGroup.stopPlay();
        }
        if (rxBus != null) {
            rxBus.dispose();
        }
        if (rxDownApk != null) {
            rxDownApk.dispose();
        }
        if (rxVideoList != null) {
            rxVideoList.dispose();
        }
        if (connection != null) {
            unbindService(connection);
        }
        if (downLoadStateCast != null) {
            unregisterReceiver(downLoadStateCast);
        }
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }

        if (installBroadcastReceiver != null) {
            unregisterReceiver(installBroadcastReceiver);
        }
        VideoViewManager.instance().stopPlayback();
        VideoViewManager.instance().releaseVideoPlayer();
        super.onDestroy();
    }

    /**
     * Watches Settings.System and its descendants through the application context; the observer
     * syncs the mute button whenever a setting changes, and unregisterVolumeChangeReceiver removes
     * it from the same resolver.
     */
    private void registerVolumeChangeReceiver() {
        settingsContentObserver = new SettingsContentObserver(this, new Handler());
        VqsApplication.context.getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true,
                settingsContentObserver);
    }

    private void unregisterVolumeChangeReceiver() {
        VqsApplication.context.getContentResolver().unregisterContentObserver(settingsContentObserver);
    }

    /**
     * Handles the download service's "state" extra: "success" continues the set-as flow with
     * "downPath", "file" means storage could not be used, and any other value reports a failed
     * download.
     */
    class DownLoadStateCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("RecommendPlayerListFragment")) {
                String stateStr = intent.getStringExtra("state");
                // After a successful download the install flag is cleared, other screens are told
                // to refresh, and the local path goes into the install-or-set decision.
                if (stateStr.equals("success")) {
                    SharedPreferencesUtil.instanseShareUtil().setInstallApk(VideoPlayDetailActivity.this, false);
                    WallUtil.isAvilible(VideoPlayDetailActivity.this);
                    String videoPath = intent.getStringExtra("downPath");
                    ShowToastUtils.showShort(VideoPlayDetailActivity.this, "视频下载完成");
                    sendBroadcastUpdate();
                    setIsInstallPlue(videoPath);


                } else if (stateStr.equals("file")) {
                    // Only the first storage failure opens the app-details settings screen; once
                    // the user returns (SETTING_ENTER), later failures only show a toast.
                    if (!isFirst) {
                        ShowToastUtils.showShort(VideoPlayDetailActivity.this, "请打开手机的存储");
                    } else {
                        ShowToastUtils.showShort(VideoPlayDetailActivity.this, "骑士视频桌面需要手机存储权限");
                        Intent intentset = new Intent(
                                "android.settings.APPLICATION_DETAILS_SETTINGS");
                        intentset.setData(Uri.parse("package:" + context.getPackageName()));
                        startActivityForResult(intentset, SETTING_ENTER);
                    }
                } else {
                    ShowToastUtils.showShort(VideoPlayDetailActivity.this, "视频下载失败");
                }
            }
        }
    }

    /**
     * Keeps the mute button in step with the system media volume: selected when STREAM_MUSIC is
     * above 0, deselected at 0.
     */
    public class SettingsContentObserver extends ContentObserver {
        Context context;

        public SettingsContentObserver(Context c, Handler handler) {
            super(handler);
            context = c;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (currentVolume == 0) {
                imgVolume.setSelected(false);
            } else {
                imgVolume.setSelected(true);
            }
        }
    }

    /**
     * Captures the download service instance once binding completes; until then serDown is null.
     */
    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serDown = ((BaseDownLoadService.DownLoadBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * If the video for this URL is already cached, the flow continues with its full local path.
     * Otherwise the service downloads it, and completion comes back through DownLoadStateCast with
     * the downloaded path.
     */
    private void showDialogType(String url) {

        if (!FileUtils.isFileExist(StringUtils.splitString(url) + ".mp4")) {
            ShowToastUtils.showShort(VideoPlayDetailActivity.this, "正在下载视频资源...");
            serDown.startDownLoad(url);
        } else {
            setIsInstallPlue(FileUtils.SDPATH + StringUtils.splitString
                    (url) + ".mp4");
        }
    }

    /**
     * 0 while the helper install is still offered; 1 after the user declined it, which makes
     * toSetAnimWall use this app's LiveWallpaperService.
     */
    private int isInstall = 0;
    private DownLoadStateCast downLoadStateCast;

    /**
     * Decides between offering the helper install and setting directly. When WallUtil.isAvilible
     * is true, the dialog appears only if isInstall is 0 and the bundled APK's version code is
     * higher than the installed package's, e.g. bundled 5 vs installed 3; equal versions set
     * directly. Otherwise isInstall alone decides.
     */
    private void setIsInstallPlue(String url) {
        if (WallUtil.isAvilible(this)) {
            if (isInstall == 0 && AndroidUtil.getApkInfoVersionCode(FileUtils.SDPATH + Constants.QISHI_ZHUO_MIAN, this) > AndroidUtil.getVersionCode(this, "com.dordario.plue")) {
                showInstallDialog(url);
            } else {
                inTypeSetWall(url);

            }
        } else {
            if (isInstall == 0) {
                showInstallDialog(url);
            } else {
                inTypeSetWall(url);
            }
        }
    }

    /**
     * Routes the local video by setType. 0 saves "video_path" and asks about sound; 1 and 2 save
     * their own preference key and open the transparent-theme or call-video screen with type 0.
     * Other values do nothing.
     */
    private void inTypeSetWall(String videoPath) {
        if (setType == 0) {
            SharedPreferencesUtils.setStringDate("video_path", videoPath);
            showSoundDialog(videoPath);
        } else if (setType == 1) {
            SharedPreferencesUtils.setStringDate("trans_theme_path", videoPath);
            Intent intent = new Intent();
            intent.putExtra("videoSound", SharedPreferencesUtils.getIntDate("video_sound"));
            intent.putExtra("url", videoPath);
            intent.putExtra("type", 0);
            intent.setClass(VideoPlayDetailActivity.this, TransThemeActivity.class);
            startActivity(intent);
        } else if (setType == 2) {
            SharedPreferencesUtils.setStringDate("call_video_path", videoPath);
            Intent intent = new Intent();
            intent.putExtra("url", videoPath);
            intent.putExtra("type", 0);
            intent.setClass(VideoPlayDetailActivity.this, SetCallVideoActivity.class);
            startActivity(intent);
        }
    }

    //发送视频链接地址
    private void sendVideoPathBroadcast() {
        Intent intent = new Intent();
        String permission = null;
        if (WallUtil.isAvilible(VideoPlayDetailActivity.this)) {
            intent.setAction("com.dordario.plug.VIDEO_PATH");
        } else {
            intent.setAction("com.sydera.gimeiwallper.VIDEO_PATH");
            permission = "com.sydera.gimeiwallper.permission.WALLPAPER";
        }
        intent.putExtra("video_path", SharedPreferencesUtils.getStringDate("video_path"));
        VideoPlayDetailActivity.this.sendBroadcast(intent, permission);
    }

    /**
     * Broadcasts the saved path and clears the current wallpaper, then takes one of three
     * branches. If WallUtil.isAvilible is true, it launches the other package's main activity,
     * catching the error when that activity is missing. If isInstall is 1, it opens the system
     * live-wallpaper picker. Otherwise it offers the install dialog again.
     */
    private void toSetAnimWall() {
        sendVideoPathBroadcast();
        LogUtils.i("video_path", SharedPreferencesUtils.getStringDate("video_path"));
        WallUtil.clearWallpaper(VideoPlayDetailActivity.this);
        if (WallUtil.isAvilible(VideoPlayDetailActivity.this)) {
            try {
                Intent in = new Intent();
                in.setAction("www.sydera.com");
                //不加不启动
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                in.setClassName("com.dordario.plue", "com.dordario.plue.MainActivity");
                in.putExtra("videoPath", SharedPreferencesUtils.getStringDate("video_path"));
                in.putExtra("setType", setType);
                in.putExtra("desktopVideoSound", SharedPreferencesUtils.getIntDate("desktop_video_sound"));
                startActivity(in);
            } catch (Exception e) {
                LogUtils.e("byl", "没有安装骑士视频桌面助手，找不到跳转界面");
            }
        } else if (isInstall == 1) {
            SharedPreferencesUtils.setBooleanDate("video_power_saving", false);//将用户选择的视频设置为高耗电模式
            Intent localIntent = new Intent();
            // Above API 15, when this app's wallpaper is not running, the picker is opened
            // directly on LiveWallpaperService; when it already runs, or on older versions, the
            // generic chooser is used.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                if (WallUtil.isLiveWallpaperRunning(this, this.getPackageName())) {
                    localIntent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
                } else {
                    localIntent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                    localIntent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
                            new ComponentName(this, LiveWallpaperService.class));
                }
            } else {
                localIntent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
            }
            // The result comes back to onActivityResult under SET_WALL_PAGE.
            startActivityForResult(localIntent, SET_WALL_PAGE);
        } else {
            showInstallDialog(SharedPreferencesUtils.getStringDate("video_path"));
        }
    }

    /**
     * The two sound buttons store "desktop_video_sound", apply the same volume to the current
     * preview, close the dialog and continue with toSetAnimWall; the back button finishes the
     * activity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_sound_close:
                SharedPreferencesUtils.setIntDate("desktop_video_sound", 0);
                VideoViewManager.instance().getCurrentVideoPlayer().setVolume(0.0f, 0.0f);
                selectSoundDialog.dismiss();
                toSetAnimWall();
                break;
            case R.id.dialog_sound_show:
                SharedPreferencesUtils.setIntDate("desktop_video_sound", 1);
                VolumeManager.getInstance(this).OpenVolume();
                VideoViewManager.instance().getCurrentVideoPlayer().setVolume(1, 1);
                selectSoundDialog.dismiss();
                toSetAnimWall();
                break;
            case R.id.imgBack:
                finish();
                break;
        }
    }

    /**
     * Results are forwarded to the share SDK first. After the wallpaper picker, both branches
     * return to the desktop; when this app's wallpaper is not running, the process from
     * WallUtil.getCurrServicePid is also killed. Returning from settings sets isFirst to false.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == SET_WALL_PAGE) {

            if (WallUtil.isLiveWallpaperRunning(this, this.getPackageName())) {
                WallUtil.toDesktop(VideoPlayDetailActivity.this);
            } else {
                WallUtil.toDesktop(VideoPlayDetailActivity.this);
                WallUtil.killProcess(WallUtil.getCurrServicePid(this));
            }
        } else if (requestCode == SETTING_ENTER) {
            isFirst = false;
        }
    }

}
