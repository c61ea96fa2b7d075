/*
 * Lets the user preview a video as an incoming-call screen and then set it as the call video.
 * Intent extras pick the video and thumbnail, and the video loops in an IjkVideoView whose volume
 * follows the stored "video_sound" preference. Tapping set either downloads the video first or
 * goes to setIsInstallPlue, which offers an install dialog, opens notification access, launches an
 * external package, or checks permissions and starts SetCallService. RxBus events and two
 * broadcasts (close and install success) feed back into this flow, and onDestroy disposes the
 * subscription and unregisters both receivers.
 */
package com.sydera.gimeiwallper.model_call.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.VqsApplication;
import com.sydera.gimeiwallper.byl_base.BaseFullActivity;
import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.byl_rxbus.RxBusDownGuangGaoApk;
import com.sydera.gimeiwallper.byl_util.AndroidUtil;
import com.sydera.gimeiwallper.byl_util.ConfirmDialog;
import com.sydera.gimeiwallper.byl_util.FileUtils;
import com.sydera.gimeiwallper.byl_util.PermissionDialog;
import com.sydera.gimeiwallper.byl_util.ResourcesUtil;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.byl_util.ShowToastUtils;
import com.sydera.gimeiwallper.byl_util.StringUtils;
import com.sydera.gimeiwallper.byl_util.WallUtil;
import com.sydera.gimeiwallper.byl_window.InstallApkDialog;
import com.sydera.gimeiwallper.byl_window.SelectSoundDialog;
import com.sydera.gimeiwallper.model_call.service.CallFloatService;
import com.sydera.gimeiwallper.model_call.service.SetCallService;
import com.sydera.gimeiwallper.model_comment.utils_http.down.HttpDownLoadVideoMannager;
import com.sydera.gimeiwallper.model_comment.utils_install.InstallApk;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;
import com.sydera.gimeiwallper.model_comment.utils_permission.PermissionUtils;
import com.sydera.gimeiwallper.model_comment.utils_rxbus.RxBus;
import com.sydera.gimeiwallper.model_data.about_rxbus.ExchangeDataTag;
import com.sydera.gimeiwallper.model_comment.utils_volume.VolumeManager;
import com.sydera.gimeiwallper.model_trans_theme.service.FloatingVideoService;
import com.sydera.gimeiwallper.model_video_detail.RotateInFullscreenController;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class SetCallVideoActivity extends BaseFullActivity implements View.OnClickListener {

    private IjkVideoView ijkVideoView;
    private RotateInFullscreenController controller;
    private FrameLayout btnBack, btnPreview;
    private RelativeLayout relaCall;
    private TextView btnReject, btnAccept;
    private TextView txtPermissions, txtHelp, txtSet, txtRing;
    /**
     * Read from the "type" extra; 0, which is also the value when the extra is absent, makes
     * isInstall 1.
     */
    private int type;
    private String imageUrl, videoUrl;
    private Constants.SoundModel SOUND_MODE = Constants.SoundModel.SOUND_CLOSE;
    private InstallApkDialog installApkDialog;
    private SelectSoundDialog selectSoundDialog;
    private Disposable rxDownApk = null;
    private RelativeLayout relaProgress;
    private ProgressBar progressBar;
    private TextView txtProgress;
    private List<String> mPermissionList = new ArrayList<>();
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int SETTING_PERMISSION_CODE = 0x03FF;
    private LinearLayout linePermissions;
    /**
     * Chooses the branch in setIsInstallPlue: 1 sets the call video in this app after permission
     * checks, 0 goes through the external package or offers to install it. It starts from type and
     * is overwritten by the INSTALL_APK (0) and NOT_INSTALL_APK (1) bus events.
     */
    private int isInstall = 0;
    /**
     * Both receivers are kept in fields so onDestroy can unregister the ones that were registered.
     */
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver installBroadcastReceiver;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_set_call_video);
    }

    @Override
    public void initView() {
        // Each INSTALL_SUCCESS broadcast reruns setIsInstallPlue, which reads isInstall and
        // videoUrl as they are at that moment.
        registerInstallReceiver();
        ijkVideoView = (IjkVideoView) findViewById(R.id.videoPlayer);
        btnBack = (FrameLayout) findViewById(R.id.btnBack);
        btnPreview = (FrameLayout) findViewById(R.id.btnPreview);
        relaCall = (RelativeLayout) findViewById(R.id.relaCall);
        btnReject = (TextView) findViewById(R.id.btnReject);
        btnAccept = (TextView) findViewById(R.id.btnAccept);
        txtPermissions = (TextView) findViewById(R.id.txtPermissions);
        txtHelp = (TextView) findViewById(R.id.txtHelp);
        txtRing = (TextView) findViewById(R.id.txtRing);
        txtSet = (TextView) findViewById(R.id.txtSet);
        relaProgress = (RelativeLayout) findViewById(R.id.relaProgress);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        txtProgress = (TextView) findViewById(R.id.txtProgress);
        linePermissions = (LinearLayout) findViewById(R.id.linePermissions);

        btnBack.setOnClickListener(this);
        btnPreview.setOnClickListener(this);
        txtSet.setOnClickListener(this);
        btnReject.setOnClickListener(this);
        btnAccept.setOnClickListener(this);
        txtRing.setOnClickListener(this);
        txtHelp.setOnClickListener(this);
        txtPermissions.setOnClickListener(this);

        // Both dialogs are created once, reused for every show, and dismissed in onDestroy.
        installApkDialog = new InstallApkDialog(this);
        selectSoundDialog = new SelectSoundDialog(this);
    }

    @Override
    public void initData() {
        registerCloseReceiver();
        // The controller supplies the thumbnail view that Glide fills when the video has no local
        // copy.
        controller = new RotateInFullscreenController(VqsApplication.context);

        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", 0);
        }
        // Example: launched without a "type" extra, type stays 0, so isInstall is 1 and setting
        // runs the in-app permission checks.
        if (type == 0) {
            isInstall = 1;
        } else {
            isInstall = 0;
        }

        if (getIntent().hasExtra("image_url")) {
            imageUrl = getIntent().getStringExtra("image_url");
        }

        if (getIntent().hasExtra("url")) {
            videoUrl = getIntent().getStringExtra("url");
            // A file already on the phone is the video as it is. Otherwise the cached file name
            // comes from the URL via splitString plus ".mp4". If it is missing, the thumbnail is
            // shown and the button offers a download. If it exists, videoUrl is replaced with the
            // local path.
            if (FileUtils.fileIsExists(videoUrl)) {
                txtSet.setText("立即设置");
            } else if (!FileUtils.isFileExist(StringUtils.splitString(videoUrl) + ".mp4")) {
                Glide.with(this).load(imageUrl).into(controller.getThumb());
                txtSet.setText("下载视频");
            } else {
                // Example: for a remote URL whose splitString result is a cached name, videoUrl
                // becomes FileUtils.SDPATH plus that name plus ".mp4", so later existence checks
                // and the player use the local file.
                videoUrl = FileUtils.SDPATH + StringUtils.splitString(videoUrl) + ".mp4";
                txtSet.setText("立即设置");
            }
        }

        // With no local copy, videoUrl is still the remote address here; with no "url" extra it is
        // null.
        ijkVideoView.setUrl(videoUrl);
        ijkVideoView.addToVideoViewManager();
        ijkVideoView.setLooping(true);
        ijkVideoView.setVideoController(controller);
        ijkVideoView.setPlayOnMobileNetwork(true);
        ijkVideoView.setScreenScale(3);
        ijkVideoView.start();

        // A stored 0 mutes the preview; any other value raises the system volume through
        // VolumeManager and plays at full gain. The sound dialog choices and the 520 bus event use
        // the same key.
        if (SharedPreferencesUtils.getIntDate("video_sound") == 0) {
            ijkVideoView.setVolume(0, 0);
        } else {
            VolumeManager.getInstance(this).OpenVolume();
            ijkVideoView.setVolume(1, 1);
        }
        // Subscribing last means bus events only act on a player that is already configured.
        reciverRxBus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack: //返回
                // Back first leaves preview mode when the call overlay is showing, and finishes
                // the screen only when it is hidden.
                if (relaCall.getVisibility() == View.GONE) {
                    finish();
                } else {
                    setIsPreview(false);
                }
                break;
            case R.id.btnPreview://预览
                setIsPreview(true);
                break;
            // Reject and accept only end the preview; neither does anything with a real call.
            case R.id.btnReject://挂断
                setIsPreview(false);
                break;
            case R.id.btnAccept://接听
                setIsPreview(false);
                break;
            case R.id.txtRing://铃声
                // Same local-copy test as the set button; the ringtone dialog gets the current
                // videoUrl, which initData may already have replaced with the cached path.
                if (FileUtils.fileIsExists(videoUrl) || FileUtils.isFileExist(StringUtils.splitString(videoUrl) + ".mp4")) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(this);
                    confirmDialog.show();
                    confirmDialog.setVideoPath(videoUrl);
                } else {
                    ShowToastUtils.showShort(this, "请先下载视频");
                }
                break;
            case R.id.txtHelp://使用帮助
                break;
            case R.id.txtPermissions: //权限设置
                // When WallUtil.isAvilible is true, the permission page of the external package is
                // opened by explicit class name with "show_permission" 0; otherwise this app's
                // PermissionDialog is shown.
                if (WallUtil.isAvilible(SetCallVideoActivity.this)) {
                    Intent in = new Intent();
                    in.setAction("www.sydera.com");
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    in.setClassName("com.dordario.plue", "com.dordario.plue.MainActivity");
                    in.putExtra("show_permission", 0);
                    startActivity(in);
                } else {
                    PermissionDialog permissionDialog = new PermissionDialog(this, 0);
                    permissionDialog.show();
                }
                break;
            case R.id.txtSet://立即设置
                // The flag is saved before branching, so it stays true even if the download later
                // fails; toActivity forwards it as "isShowCall".
                SharedPreferencesUtils.setBooleanDate("is_show_call_video", true);
                // Both branches end in setIsInstallPlue, the download branch once the download
                // succeeds with the screen still open.
                if (!FileUtils.fileIsExists(videoUrl) && !FileUtils.isFileExist(StringUtils.splitString(videoUrl) + ".mp4")) {
                    downloadVideo();
                } else {
                    setIsInstallPlue();
                }

                break;
            // Sound on: raises system volume, stores 1, closes the dialog and completes setup
            // through setCallVideo, which finishes the screen.
            case R.id.dialog_sound_show:
                VolumeManager.getInstance(this).OpenVolume();
                ijkVideoView.setVolume(1, 1);
                SharedPreferencesUtils.setIntDate("video_sound", 1);
                selectSoundDialog.dismiss();
                setCallVideo();
                break;
            // Sound off: mutes the player, stores 0, then completes setup the same way.
            case R.id.dialog_sound_close:
                ijkVideoView.setVolume(0, 0);
                SharedPreferencesUtils.setIntDate("video_sound", 0);
                selectSoundDialog.dismiss();
                setCallVideo();
                break;
        }
    }

    private void showInstallDialog(String videoUrl) {
        installApkDialog.setVideoUrl(videoUrl);
        installApkDialog.show();
    }

    /**
     * 根据插件安装状态继续设置
     */
    private void setIsInstallPlue() {
        // Example: with isInstall 0, the package installed, a bundled APK version of 5 and an
        // installed version of 4, the install dialog appears; at 5 against 5 it moves on to the
        // notification-access check and then toActivity. With isInstall 0 and the package absent,
        // the last branch shows the install dialog.
        if (isInstall == 0 && WallUtil.isAvilible(SetCallVideoActivity.this)) {
            // Reads the version code of the APK file at SDPATH, the same path the INSTALL_APK bus
            // branch copies the bundled APK to.
            int versionCode = AndroidUtil.getApkInfoVersionCode(FileUtils.SDPATH + Constants.QISHI_ZHUO_MIAN, SetCallVideoActivity.this);
            int installedVersionCode = AndroidUtil.getVersionCode(SetCallVideoActivity.this, "com.dordario.plue");
            if (versionCode > installedVersionCode) {
                showInstallDialog(videoUrl);
            } else {
                // Notification access is checked for this app's own package name, not for the
                // external one.
                if (!PermissionUtils.notificationListenerEnable(SetCallVideoActivity.this, getPackageName())) {
                    PermissionUtils.toNotificationAccessSetting(SetCallVideoActivity.this);
                    ShowToastUtils.showShort(this, "请开启骑士视频桌面通知使用权");
                } else {
                    toActivity();
                }
            }
        } else if (isInstall == 1) {
            isOpenAllPermission();
        } else {
            showInstallDialog(videoUrl);
        }
    }

    /**
     * 关闭界面广播
     */
    private void registerCloseReceiver() {
        // Any sender of this action finishes the screen; the receiver is unregistered in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter("com.sydera.gimeiwallper.CLOSE_ACTIVITY");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 安装成功广播
     */
    private void registerInstallReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.sydera.gimeiwallper.INSTALL_SUCCESS");
        installBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setIsInstallPlue();
            }
        };
        registerReceiver(installBroadcastReceiver, intentFilter);
    }

    /**
     * 弹出选择框
     */
    private void showSoundDialog() {
        selectSoundDialog.show();
        selectSoundDialog.setVideoUrl(videoUrl);
        selectSoundDialog.setType(2);
        selectSoundDialog.setAnim();
    }

    /**
     * Stops CallFloatService before starting SetCallService, then toasts and finishes; the fully
     * permitted path of isOpenAllPermission and both sound choices end here.
     */
    private void setCallVideo() {
        stopService(new Intent(SetCallVideoActivity.this, CallFloatService.class));
        Intent intent = new Intent(this, SetCallService.class);
        startService(intent);
        ShowToastUtils.showShort(SetCallVideoActivity.this, "设置成功");
        finish();
    }

    /**
     * 接收广告上来消息
     */
    private void reciverRxBus() {
        // The subscription is kept in rxDownApk so onDestroy can dispose it and stop events
        // reaching a destroyed screen.
        rxDownApk = RxBus.getDefault().toObservable(RxBusDownGuangGaoApk.class).subscribe(new Consumer<RxBusDownGuangGaoApk>() {
            @Override
            public void accept(RxBusDownGuangGaoApk rxBusDownGuangGaoApk) throws Exception {
                switch (rxBusDownGuangGaoApk.getType()) {
                    case 520://恢复声音设置
                        // Reapplies the stored sound choice to the player only, without changing
                        // the system volume.
                        if (SharedPreferencesUtils.getIntDate("video_sound") == 1) {
                            ijkVideoView.setVolume(1, 1);
                        } else {
                            ijkVideoView.setVolume(0, 0);
                        }
                        break;
                    case ExchangeDataTag.INSTALL_APK://关闭弹出框，去安装
                        // Switches to the external path: the bundled APK is copied from assets to
                        // SDPATH, and only a successful copy clears FloatingVideoService and
                        // starts the install. The INSTALL_SUCCESS broadcast then reruns
                        // setIsInstallPlue with isInstall 0.
                        isInstall = 0;
                        boolean isCopy = ResourcesUtil.copyApkFromAssets(SetCallVideoActivity.this, Constants.QISHI_ZHUO_MIAN, FileUtils.SDPATH);
                        if (isCopy) {
                            FloatingVideoService.clearService();
                            InstallApk.installApk(SetCallVideoActivity.this, FileUtils.SDPATH + Constants.QISHI_ZHUO_MIAN);
                        }
                        break;
                    case ExchangeDataTag.NOT_INSTALL_APK://全部权限
                        // Switches to the in-app path and runs the permission checks at once.
                        isInstall = 1;
                        isOpenAllPermission();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 跳转到骑士视频桌面
     */
    private void toActivity() {
        // startActivity throws when the explicit component cannot be resolved; that is only
        // logged, so the user gets no feedback.
        try {
            Intent in = new Intent();
            in.setAction("www.sydera.com");
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.setClassName("com.dordario.plue", "com.dordario.plue.MainActivity");
            // Sends setType 2, the stored sound choice and the show-call flag along with the video
            // path.
            in.putExtra("videoPath", videoUrl);//传递视频的本地地址 setType是设置类型
            in.putExtra("setType", 2);
            in.putExtra("videoSound", SharedPreferencesUtils.getIntDate("video_sound"));
            in.putExtra("isShowCall", SharedPreferencesUtils.getBooleanDate("is_show_call_video"));
            startActivity(in);
        } catch (Exception e) {
            LogUtils.i("byl", "没有安装骑士视频桌面助手，找不到跳转界面");
        }
    }

    /**
     * 检测所需权限，全部开启后设置来电视频
     */
    private void isOpenAllPermission() {
        // The path is stored before any check, so it is saved even when a later check stops the
        // flow.
        SharedPreferencesUtils.setStringDate("call_video_path", videoUrl);
        // Runtime permissions and Settings.canDrawOverlays exist only from API 23, so older
        // versions skip every check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPermissionList = PermissionUtils.findDeniedPermissions(SetCallVideoActivity.this, "android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE"
                    , "android.permission.PROCESS_OUTGOING_CALLS", "android.permission.READ_CONTACTS");
            // Any still-denied permission ends the flow with a toast from checkPermission; nothing
            // is requested here.
            if (mPermissionList.size() != 0) {
                checkPermission();
            } else {
                // Checks run in order: notification listener, draw-over-apps, then the float
                // permission. The first failure opens its settings page with a toast and stops;
                // only when all pass does setCallVideo run. onResume only resumes playback, so the
                // checks repeat only when the flow is triggered again.
                if (!PermissionUtils.notificationListenerEnable(SetCallVideoActivity.this, getPackageName())) {
                    PermissionUtils.toNotificationAccessSetting(SetCallVideoActivity.this);
                    ShowToastUtils.showShort(this, "设置失败，请开启通知权限");
                } else if (!Settings.canDrawOverlays(SetCallVideoActivity.this)) {
                    PermissionUtils.toTopShowPermission(SetCallVideoActivity.this, getPackageName());
                    ShowToastUtils.showShort(this, "设置失败，请开启最上层显示权限");
                } else {
                    boolean isCan = PermissionUtils.checkFloatPermission(SetCallVideoActivity.this);
                    if (isCan) {
                        setCallVideo();
                    } else {
                        PermissionUtils.jumpPermissionPage(SetCallVideoActivity.this);
                        ShowToastUtils.showShort(this, "设置失败，请开启悬浮窗显示权限");
                    }
                }
            }
        } else {
            // 6.0 以下直接设置
            setCallVideo();
        }
    }

    private void checkPermission() {
        // Only the first missing permission in this fixed order is reported; with CALL_PHONE and
        // READ_CONTACTS both denied, only the call-phone toast shows.
        if (mPermissionList.contains("android.permission.READ_PHONE_STATE")) {
            ShowToastUtils.showShort(SetCallVideoActivity.this, "请开启获取手机信息权限");
        } else if (mPermissionList.contains("android.permission.CALL_PHONE")) {
            ShowToastUtils.showShort(SetCallVideoActivity.this, "请开启拨打电话权限");
        } else if (mPermissionList.contains("android.permission.PROCESS_OUTGOING_CALLS")) {
            ShowToastUtils.showShort(SetCallVideoActivity.this, "请开启监听电话权限");
        } else if (mPermissionList.contains("android.permission.READ_CONTACTS")) {
            ShowToastUtils.showShort(SetCallVideoActivity.this, "请开启联系人权限");
        }
    }

    /**
     * 点击事件，切换成预览界面
     *
     * @param isPreview
     */
    private void setIsPreview(boolean isPreview) {
        // Preview shows the call overlay and hides the preview button and permission row; normal
        // mode does the reverse. btnBack reads relaCall's visibility to tell the two modes apart.
        if (isPreview) {
            relaCall.setVisibility(View.VISIBLE);
            btnPreview.setVisibility(View.GONE);
            linePermissions.setVisibility(View.GONE);
        } else {
            relaCall.setVisibility(View.GONE);
            btnPreview.setVisibility(View.VISIBLE);
            linePermissions.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 下载视频
     */
    private void downloadVideo() {
        // The set button is hidden while downloading; both success and failure show it again
        // (success only while the screen is still open).
        txtSet.setVisibility(View.GONE);
        relaProgress.setVisibility(View.VISIBLE);
        // A new manager is made for each download, and its listener closes over this activity.
        HttpDownLoadVideoMannager httpDownVideoMannager = new HttpDownLoadVideoMannager(SetCallVideoActivity.this);
        httpDownVideoMannager.setDownloadListener(new HttpDownLoadVideoMannager.ProgressDownloadListener() {
            @Override
            public void onProgress(long totalSize, long doneSize) {
                // Example: 3,500,000 of 10,000,000 bytes gives 0.35 and 35; the int cast
                // truncates, so 99.9% shows as 99.
                final float fraction = (float) doneSize / totalSize;
                final int number = (int) (fraction * 100);
                // Progress is posted to handler so the bar and label are updated on the thread
                // that owns handler.
                Message message = new Message();
                message.what = 3822;
                message.arg1 = number;
                handler.sendMessage(message);
            }

            @Override
            public void onSucceed(String path) {
                // The finished file's path is saved as the call video; from now on it is the video.
                SharedPreferencesUtils.setStringDate("call_video_path", path);
                videoUrl = path;
                // The user left the screen while it downloaded: the setting goes no further.
                if (isFinishing() || isDestroyed()) return;
                relaProgress.setVisibility(View.GONE);
                txtSet.setText("立即设置");
                txtSet.setVisibility(View.VISIBLE);
                setIsInstallPlue();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // On failure no message is shown and videoUrl keeps the remote address, so tapping
                // set again restarts the download.
                relaProgress.setVisibility(View.GONE);
                txtSet.setVisibility(View.VISIBLE);
            }
        });
        httpDownVideoMannager.startDownload(videoUrl);
    }

    /**
     * Created while the activity is constructed, so the handler is bound to that thread's looper;
     * 3822 is the tag shared with onProgress.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3822) {
                progressBar.setProgress(msg.arg1);
                txtProgress.setText(msg.arg1 + "%");
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this request code together with all permissions granted reruns the checks. Any
        // other result opens this app's details settings page and finishes the screen.
        if (requestCode == SETTING_PERMISSION_CODE && PermissionUtils.hasAllPermissionsGranted(grantResults)) {
            isOpenAllPermission();
        } else {
            ShowToastUtils.showShort(SetCallVideoActivity.this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
            Intent intent = new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Playback follows visibility: resumed here and paused in onPause.
        super.onResume();
        if (ijkVideoView != null) {
            ijkVideoView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ijkVideoView != null) {
            ijkVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped and released, the bus subscription disposed, both dialogs dismissed,
        // and each registered receiver unregistered.
        super.onDestroy();
        if (ijkVideoView != null) {
            ijkVideoView.stopPlayback();
            ijkVideoView.release();
        }
        if (rxDownApk != null) {
            rxDownApk.dispose();
        }
        if (installApkDialog != null) {
            installApkDialog.dismiss();
        }
        if (selectSoundDialog != null) {
            selectSoundDialog.dismiss();
        }
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        if (installBroadcastReceiver != null) {
            unregisterReceiver(installBroadcastReceiver);
        }
    }
}
