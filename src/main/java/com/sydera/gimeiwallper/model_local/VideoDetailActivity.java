/*
 * Shows local videos as full-screen vertical pages and lets the user apply the current one as a
 * live desktop wallpaper, a transparent theme or a call-screen video. initData picks the source
 * from the "type" extra and starts at the "index" extra, and a scroll listener keeps
 * curPlayPosition and playback on the settled page. Each option stores setType, refreshes
 * videoPath and goes through showDialogType, then inTypeSetWall; the desktop path adds the sound
 * dialog, whose choice returns to onClick and then toSetAnimWall. The INSTALL_SUCCESS broadcast
 * and RxBus events re-enter this chain, reading the shared setType, isInstall and videoPath.
 */
package com.sydera.gimeiwallper.model_local;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.dueeeke.videoplayer.player.IjkVideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFullActivity;
import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.byl_rxbus.RxBusDownGuangGaoApk;
import com.sydera.gimeiwallper.byl_service.LiveWallpaperService;
import com.sydera.gimeiwallper.byl_util.AndroidUtil;
import com.sydera.gimeiwallper.byl_util.FileUtils;
import com.sydera.gimeiwallper.byl_util.ResourcesUtil;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtil;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.byl_util.ShowToastUtils;
import com.sydera.gimeiwallper.byl_util.WallUtil;
import com.sydera.gimeiwallper.byl_window.InstallApkDialog;
import com.sydera.gimeiwallper.byl_window.SelectSoundDialog;
import com.sydera.gimeiwallper.model_call.activity.SetCallVideoActivity;
import com.sydera.gimeiwallper.model_comment.utils_install.InstallApk;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;
import com.sydera.gimeiwallper.model_comment.utils_rxbus.RxBus;
import com.sydera.gimeiwallper.model_data.about_rxbus.ExchangeDataTag;
import com.sydera.gimeiwallper.model_comment.utils_volume.VolumeManager;
import com.sydera.gimeiwallper.model_local.adapter.LocalVideoDetailAdapter;
import com.sydera.gimeiwallper.model_local.bean.LocalVideoInfo;
import com.sydera.gimeiwallper.model_trans_theme.activity.TransThemeActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 本地视频详情界面
 */
public class VideoDetailActivity extends BaseFullActivity implements View.OnClickListener {
    /**
     * Pages one video per screen; autoPlayVideo and startPlay read its children directly to find
     * the player views.
     */
    private RecyclerView recyclerView;
    /**
     * Vertical manager whose first and last visible positions the scroll listener reads.
     */
    private LinearLayoutManager manager;
    /**
     * Receiver for the TO_DESKTOP action, kept so onDestroy can unregister it.
     */
    private BroadcastReceiver broadcastReceiver;
    private LocalVideoDetailAdapter localVideoDetailAdapter;
    private SelectSoundDialog selectSoundDialog;
    /**
     * Receiver for the INSTALL_SUCCESS action, also unregistered in onDestroy.
     */
    private BroadcastReceiver installBroadcastReceiver;
    /**
     * Subscription to RxBusDownGuangGaoApk events; it is null until reciverRxBus runs at the end
     * of initData, and it is disposed in onDestroy.
     */
    private Disposable rxDownApk = null;
    private InstallApkDialog installApkDialog;
    private Constants.SoundModel SOUND_MODE = Constants.SoundModel.SOUND_CLOSE;  // 声音模式默认为关闭
    /**
     * Adapter index of the page on screen. It is taken from the "index" extra, replaced when
     * scrolling stops, and used by getVideoPath to choose the path.
     */
    private int curPlayPosition = 0;
    /**
     * 0 means the videos come from the shared MyVideoList.list; any other value means they come
     * from the LocalVideoInfo passed in the intent.
     */
    private int type = 0;
    private int lastPlayPosition = 0;
    /**
     * Request code for the system live wallpaper picker, matched in onActivityResult.
     */
    private int SET_WALL_PAGE = 100;
    /**
     * RxBus event NOT_INSTALL_APK sets this to 1 and INSTALL_APK sets it back to 0. It decides between the
     * install dialog and the live wallpaper picker.
     */
    private int isInstall = 0;  // 0：未安装   1:已经安装
    /**
     * Kept from the option click through later callbacks (sound dialog, install broadcast, RxBus)
     * so that they all apply the same target.
     */
    private int setType = 0;  // 0:设置动态桌面   1：透明主题    2：来电显示
    /**
     * Path of the current video. getVideoPath refreshes it before each action, and the receivers,
     * the RxBus handler and the sound dialog clicks read it.
     */
    private String videoPath;
    /**
     * Stays null when type is 0, which is why getVideoPath checks it.
     */
    private LocalVideoInfo localVideoInfo;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_video_detail);
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.f_recommend_player_recycler);
        // The adapter and both dialogs are created once here and reused every time they are shown.
        localVideoDetailAdapter = new LocalVideoDetailAdapter(this);
        installApkDialog = new InstallApkDialog(this);
        selectSoundDialog = new SelectSoundDialog(this);
    }

    @Override
    public void initData() {
        //注册广播
        registerToDeskReceiver();
        // Both receivers stay registered for the activity's whole life and are unregistered in
        // onDestroy.
        registerInstallReceiver();
        findViewById(R.id.btnBack).setOnClickListener(this);

        // Without extras, playback starts at page 0 of the shared list.
        curPlayPosition = getIntent().getIntExtra("index", 0);
        type = getIntent().getIntExtra("type", 0);
        //recycleView
        manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(localVideoDetailAdapter);

        //让RecyclerView按页滑动
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        // PagerSnapHelper settles each fling on exactly one page, which lets the fully-visible
        // test in autoPlayVideo succeed once scrolling stops.
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.setHasFixedSize(true);
        if (type == 0) {
            localVideoDetailAdapter.setRefreshData(MyVideoList.list);
        } else {
            localVideoInfo = (LocalVideoInfo) getIntent().getSerializableExtra("localVideoInfo");
            localVideoDetailAdapter.setRefreshData(localVideoInfo.list);
        }
        recyclerView.scrollToPosition(curPlayPosition);
        // The adapter is told the same start index as the scroll. getVideoPath then fills
        // videoPath, so an option pressed before any scroll uses this video.
        localVideoDetailAdapter.setCurPosition(curPlayPosition);
        //获取视频路径
        getVideoPath();

        //列表滚动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //第一个可见的item
            int firstVisibleItem;
            //最后一个可见的item
            int lastVisibleItem;
            //一页可见的item数量
            int visibleCount;

            // Only the idle state does work. With snapping, the first and last visible positions
            // are equal once the list rests, so lastVisibleItem is the settled page; e.g. swiping
            // from page 2 to 3 leaves it at 3, which becomes curPlayPosition before autoPlayVideo
            // runs.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // 不滚动时保存当前滚动到的位置
                    case RecyclerView.SCROLL_STATE_IDLE:
                        //当前播放位置 = 最后可见的 item位置
                        curPlayPosition = lastVisibleItem;
                        //然后调用播放
                        autoPlayVideo(recyclerView);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:  // 滚动时

                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:

                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positions are cached on every scroll event because onScrollStateChanged receives
                // no position of its own.
                firstVisibleItem = manager.findFirstVisibleItemPosition();
                lastVisibleItem = manager.findLastVisibleItemPosition();
                visibleCount = lastVisibleItem - firstVisibleItem;

            }

            /**
             * 自动播放
             * @param recyclerView
             */
            private void autoPlayVideo(RecyclerView recyclerView) {
                // Child indices, not adapter positions, are scanned from 0 to lastVisibleItem;
                // getChildAt returns null past the attached child count, so extra indices are
                // skipped.
                for (int i = 0; i < lastVisibleItem + 1; i++) {
                    if (recyclerView != null) {
                        View itemView = recyclerView.getChildAt(i);
                        if (itemView != null) {
                            IjkVideoView videoPlayer = (IjkVideoView) itemView.findViewById(R.id.videoPlayer);
                            if (videoPlayer != null) {
                                //全局区域可见范围
                                Rect videoRect = new Rect();
                                // 计算控件可见矩阵范围
                                videoPlayer.getLocalVisibleRect(videoRect);

                                //视频控件的高度
                                int videoheight = videoPlayer.getHeight();
                                // 控件完全可见时才播放
                                boolean isFullyVisible = videoRect.top == 0 && videoRect.bottom == videoheight;
                                // getLocalVisibleRect gives the visible part in the player's own
                                // coordinates, so full visibility means top 0 and bottom equal to
                                // the height, e.g. 0 and 1920 for a 1920-pixel player; partly
                                // shown players are skipped.
                                if (!isFullyVisible) {
                                    continue;
                                }
                                videoPlayer.setLooping(true);
                                videoPlayer.setScreenScale(3);  // 全屏播放
                                videoPlayer.start();
                                // Volume follows the "video_sound" preference each time a player
                                // starts.
                                setVideoSound(videoPlayer);
                                // Only the first fully visible player is started.
                                break;
                            }
                        }
                    }
                }
            }
        });
        reciverRxBus();
    }


    /**
     * Runs from onResume to restart playback after onPause released the player. post defers the
     * work until the RecyclerView has laid out, so child 0 (the first attached view, which after
     * snapping is the page on screen) has its player.
     */
    private void startPlay() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                IjkVideoView videoPlayer = (IjkVideoView) recyclerView
                            .getChildAt(0).findViewById(R.id.videoPlayer);
                videoPlayer.setLooping(true);
                videoPlayer.setScreenScale(3);  // 全屏播放
                videoPlayer.start();
               setVideoSound(videoPlayer);
            }
        });
    }
    /**
     * 注册安装成功的广播
     */

    private void registerInstallReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.sydera.gimeiwallper.INSTALL_SUCCESS");
        installBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //视频路径
                getVideoPath();
                // Refreshes the path first because the page may have changed, then continues with
                // the setType chosen before the install started.
                inTypeSetWall(videoPath);
            }
        };
        registerReceiver(installBroadcastReceiver, intentFilter);
    }

    /**
     * 显示安装对话框
     * @param videoUrl
     */
    private void showInstallDialog(String videoUrl) {
        installApkDialog.setVideoUrl(videoUrl);
        installApkDialog.show();
    }

    /**
     * 设置Video的声音
     * @param ijkVideoView
     */
    private void setVideoSound(IjkVideoView ijkVideoView) {
        // A stored 0 mutes the player; any other value opens the system volume through
        // VolumeManager and plays at full player volume.
        if (SharedPreferencesUtils.getIntDate("video_sound") == 0) {
            ijkVideoView.setVolume(0, 0);
        } else {
            VolumeManager.getInstance(this).OpenVolume();
            ijkVideoView.setVolume(1, 1);
        }
    }

    /**
     * 注册广播
     */
    private void registerToDeskReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.sydera.gimeiwallper.TO_DESKTOP");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //回到桌面
                WallUtil.toDesktop(VideoDetailActivity.this);
            }
        };
        // On the TO_DESKTOP action this receiver calls WallUtil.toDesktop for this activity.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each of the three options reads videoPath for the current page, then stores setType
            // before showDialogType runs.
            case R.id.txtDesktopWallpaper:  // 设置动态壁纸
                getVideoPath();
                setType = 0;
                showDialogType(videoPath);

                break;
            case R.id.txtTransparentTheme:  // 设置透明主题
                getVideoPath();
                setType = 1;
                showDialogType(videoPath);
                break;
            case R.id.txtCallShow:          // 设置来电显示
                getVideoPath();
                setType = 2;
                showDialogType(videoPath);
                break;
            case R.id.btnBack:  // 返回
                finish();
                break;
            case R.id.dialog_sound_close: // 无声
                // With setType 0, the desktop sound choice is saved, the current player is muted
                // to match and the wallpaper is applied. Any other setType saves the call sound
                // and path and opens SetCallVideoActivity with type 0.
                if (setType == 0) {
                    SharedPreferencesUtils.setIntDate("desktop_video_sound", 0);
                    VideoViewManager.instance().getCurrentVideoPlayer().setVolume(0, 0);
                    toSetAnimWall(videoPath);
                } else {
                    SharedPreferencesUtils.setIntDate("video_sound", 0);
                    SharedPreferencesUtils.setStringDate("call_video_path", videoPath);
                    Intent intent = new Intent();
                    intent.putExtra("url", videoPath);
                    intent.putExtra("type", 0);
                    intent.setClass(VideoDetailActivity.this, SetCallVideoActivity.class);
                    startActivity(intent);
                }

                // The sound dialog closes after either branch has started its action.
                selectSoundDialog.dismiss();

                break;
            case R.id.dialog_sound_show:  // 有声
                // Same as the silent case but with sound enabled: the system volume is opened as
                // well as the player volume.
                if (setType == 0) {
                    SharedPreferencesUtils.setIntDate("desktop_video_sound", 1);
                    VolumeManager.getInstance(this).OpenVolume();
                    VideoViewManager.instance().getCurrentVideoPlayer().setVolume(1, 1);
                    toSetAnimWall(videoPath);
                } else {
                    SharedPreferencesUtils.setStringDate("call_video_path", videoPath);
                    SharedPreferencesUtils.setIntDate("video_sound", 1);
                    Intent intent = new Intent();
                    intent.putExtra("url", videoPath);
                    intent.putExtra("type", 0);
                    intent.setClass(VideoDetailActivity.this, SetCallVideoActivity.class);
                    startActivity(intent);
                }

                selectSoundDialog.dismiss();
                break;
        }
    }

    /**
     * 选择是否有声音
     * @param videoUrl
     */
    private void showSoundDialog(String videoUrl) {
        selectSoundDialog.show();
        selectSoundDialog.setVideoUrl(videoUrl);
        selectSoundDialog.setType(setType);
        selectSoundDialog.setAnim();
    }

    private void sendVideoPathBroadcast() {
        Intent intent = new Intent();
        String permission = null;
        // The action name depends on whether the plugin is installed, so the path reaches
        // whichever component will play the wallpaper; the app's own path stays within the app.
        if (WallUtil.isAvilible(VideoDetailActivity.this)) {
            intent.setAction("com.dordario.plug.VIDEO_PATH");
        } else {
            intent.setAction("com.sydera.gimeiwallper.VIDEO_PATH");
            permission = "com.sydera.gimeiwallper.permission.WALLPAPER";
        }
        intent.putExtra("video_path", videoPath);
        // A null permission leaves the plugin broadcast unrestricted, while the in-app broadcast
        // only reaches receivers that hold the WALLPAPER permission.
        sendBroadcast(intent, permission);
    }


   

    /**
     *设置动态壁纸
     * @param videoPath
     */
    private void toSetAnimWall(String videoPath) {
        // 设置视频路径
        sendVideoPathBroadcast();
        // The path is both broadcast and saved under "video_path" before either branch runs, so it
        // is stored even when the plugin launch fails or the install dialog is shown instead.
        SharedPreferencesUtils.setStringDate("video_path", videoPath);
        //判断是否已安装动态壁纸插件
        if (WallUtil.isAvilible(this)) {
            //启动壁纸插件
            try {
                // If the plugin's activity cannot be started, the old wallpaper is kept and a toast
                // says the setting failed.
                Intent in = new Intent();
                // The plugin activity receives the path, setType and saved desktop sound choice as
                // extras; after it starts, the current wallpaper is cleared.
                in.setAction("www.sydera.com");
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                in.setClassName("com.dordario.plue", "com.dordario.plue.MainActivity");
                in.putExtra("videoPath", videoPath);
                in.putExtra("setType", setType);
                in.putExtra("desktopVideoSound", SharedPreferencesUtils.getIntDate("desktop_video_sound"));
                startActivity(in);
                //来清除之前的动态壁纸
                WallUtil.clearWallpaper(VideoDetailActivity.this);

            } catch (Exception e) {
                LogUtils.e("byl", "没有安装骑士视频桌面插件，找不到跳转界面");
                ShowToastUtils.showShort(this, "设置失败");
            }

        } else {
            //来清除之前的动态壁纸
            WallUtil.clearWallpaper(VideoDetailActivity.this);
            //判断是否已经安装
            if (isInstall == 1) {
                // Without the plugin, the current wallpaper is cleared first. With isInstall 1,
                // the "video_power_saving" flag is reset and the system picker is opened.
                SharedPreferencesUtils.setBooleanDate("video_power_saving", false);
                Intent localIntent = new Intent();
                // Above API 15 the picker can open preset to this app's LiveWallpaperService;
                // older systems only get the general live wallpaper chooser.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    localIntent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                    localIntent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(this, LiveWallpaperService.class));
                } else {
                    localIntent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
                }
                // The picker's result comes back to onActivityResult under SET_WALL_PAGE.
                startActivityForResult(localIntent, SET_WALL_PAGE);
            } else {
                showInstallDialog(videoPath);
            }
        }
    }

    /**
     * 根据不同的设置类型做不同的处理
     *
     * @param videoUrl
     */
    private void inTypeSetWall(String videoUrl) {
        // setType 0 asks for sound first through the sound dialog. 1 saves "trans_theme_path" and
        // opens TransThemeActivity with the stored "video_sound" value. 2 saves "call_video_path"
        // and opens SetCallVideoActivity. Any other value does nothing.
        if (setType == 0) {
            showSoundDialog(videoUrl);
        } else if (setType == 1) {
            SharedPreferencesUtils.setStringDate("trans_theme_path", videoUrl);
            Intent intent = new Intent();
            intent.putExtra("videoSound", SharedPreferencesUtils.getIntDate("video_sound"));
            intent.putExtra("url", videoUrl);
            intent.putExtra("type", 0);
            intent.setClass(VideoDetailActivity.this, TransThemeActivity.class);
            startActivity(intent);
        } else if (setType == 2) {
            SharedPreferencesUtils.setStringDate("call_video_path", videoUrl);
            Intent intent = new Intent();
            intent.putExtra("url", videoUrl);
            intent.putExtra("type", 0);
            intent.setClass(VideoDetailActivity.this, SetCallVideoActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 事件订阅
     */
    private void reciverRxBus() {

        // The handler reads and writes setType, isInstall and videoPath, the same state the click
        // path uses.
        rxDownApk = RxBus.getDefault().toObservable(RxBusDownGuangGaoApk.class)
                .subscribe(new Consumer<RxBusDownGuangGaoApk>() {
                    @Override
                    public void accept(RxBusDownGuangGaoApk rxBus) throws Exception {
                        switch (rxBus.getType()) {
                            case 520:  // 安装成功
                                // For event type 520, the current player's volume is set from the
                                // stored choice for the current target: "desktop_video_sound" for
                                // setType 0 and "video_sound" otherwise. A value of 1 unmutes;
                                // anything else mutes.
                                if (setType == 0) {
                                    if (SharedPreferencesUtils.getIntDate("desktop_video_sound") == 1) {
                                        VideoViewManager.instance().getCurrentVideoPlayer().setVolume(1, 1);
                                    } else {
                                        VideoViewManager.instance().getCurrentVideoPlayer().setVolume(0, 0);
                                    }
                                } else {
                                    if (SharedPreferencesUtils.getIntDate("video_sound") == 1) {
                                        VideoViewManager.instance().getCurrentVideoPlayer().setVolume(1, 1);
                                    } else {
                                        VideoViewManager.instance().getCurrentVideoPlayer().setVolume(0, 0);
                                    }
                                }
                                // An empty URL in the event only updates the volume; otherwise the
                                // chain continues with the event's URL, not videoPath.
                                if (!TextUtils.isEmpty(rxBus.getUrl())) {
                                    inTypeSetWall(rxBus.getUrl());
                                }
                                break;
                            case ExchangeDataTag.INSTALL_APK:  //透明主题可以安装
                                isInstall = 0;
                                SharedPreferencesUtil.instanseShareUtil().setVideoNetPath(VideoDetailActivity.this, rxBus.getUrl());
                                SharedPreferencesUtil.instanseShareUtil().setInstallApk(VideoDetailActivity.this, true);
                                // The APK named by Constants.QISHI_ZHUO_MIAN is copied from assets
                                // into FileUtils.SDPATH, and installation starts only when the
                                // copy reports success.
                                boolean copied = ResourcesUtil.copyApkFromAssets(VideoDetailActivity.this, Constants.QISHI_ZHUO_MIAN, FileUtils.SDPATH);
                                if (copied) {
                                    InstallApk.installApk(VideoDetailActivity.this, FileUtils.SDPATH + Constants.QISHI_ZHUO_MIAN);
                                }
                                break;
                            case ExchangeDataTag.NOT_INSTALL_APK:  //动态壁纸可以安装
                                isInstall = 1;
                                // The chain continues with this activity's videoPath before the
                                // event URL and the false install flag are saved.
                                inTypeSetWall(videoPath);
                                SharedPreferencesUtil.instanseShareUtil().setVideoNetPath(VideoDetailActivity.this, rxBus.getUrl());
                                SharedPreferencesUtil.instanseShareUtil().setInstallApk(VideoDetailActivity.this, false);
                                break;
                        }
                    }
                });

    }

    /**
     * 根据不同的事件类型显示不同的视图
     *
     * @param url
     */
    private void showDialogType(String url) {
        //判断是否安装了插件
        if (WallUtil.isAvilible(this)) {
            //未安装且安装包版本高于已安装插件版本时提示安装
            if (isInstall == 0 && AndroidUtil.getApkInfoVersionCode(FileUtils.SDPATH + Constants.QISHI_ZHUO_MIAN, this)
                    > AndroidUtil.getVersionCode(this, "com.dordario.plue")) {
                // With the plugin present, the install dialog is shown only when isInstall is 0
                // and the bundled APK at FileUtils.SDPATH has a higher version code than the
                // installed com.dordario.plue. For example, bundled 5 against installed 3 shows
                // it, while 5 against 5 goes straight to inTypeSetWall.
                showInstallDialog(url);
            } else {
                inTypeSetWall(url);
            }
        } else {
            //判断是否已经安装
            if (isInstall == 0) {
                // Without the plugin, isInstall alone decides: 0 shows the install dialog and 1
                // continues.
                showInstallDialog(url);
            } else {
                inTypeSetWall(url);
            }
        }
    }

    /**
     * 获取视频路径
     */
    private void getVideoPath() {
        // For type 0 the path comes from the shared list at curPlayPosition. Otherwise it comes
        // from localVideoInfo, and videoPath keeps its old value while localVideoInfo is null.
        if (type == 0) {
            videoPath = MyVideoList.list.get(curPlayPosition).path;
        } else {
            if (localVideoInfo != null) {
                videoPath = localVideoInfo.list.get(curPlayPosition).path;
            }
        }

    }

    /**
     * 数据回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both outcomes go to the desktop. If this app's live wallpaper isn't running afterwards,
        // e.g. because the user backed out of the picker, the process whose pid
        // WallUtil.getCurrServicePid returns is also killed.
        if (requestCode == SET_WALL_PAGE) {
            if (WallUtil.isLiveWallpaperRunning(VideoDetailActivity.this, getPackageName())) {
                WallUtil.toDesktop(VideoDetailActivity.this);
            } else {
                WallUtil.toDesktop(VideoDetailActivity.this);
                WallUtil.killProcess(WallUtil.getCurrServicePid(VideoDetailActivity.this));
            }
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause: the player released there is restarted here.
        startPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the shared player so that playback stops while the activity is hidden.
        VideoViewManager.instance().releaseVideoPlayer();
    }
    @Override
    public void onBackPressed() {
        // VideoViewManager gets the back press first; the activity only finishes when it returns
        // false.
        if (!VideoViewManager.instance().onBackPressed()) {
            super.onBackPressed();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each resource is released only if it was created, matching the registrations and
        // subscription made in initData.
        if (rxDownApk != null) {
            rxDownApk.dispose();
        }
        if (installApkDialog != null) {
            installApkDialog.dismiss();
        }
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        if (installBroadcastReceiver!=null){
            unregisterReceiver(installBroadcastReceiver);
        }
    }

}
