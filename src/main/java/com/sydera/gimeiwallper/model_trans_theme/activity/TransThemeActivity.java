/*
 * Previews a video as a see-through layer whose opacity follows a seek bar, then applies it as a
 * transparent theme. initData picks the video source, either an intent URL (local, cached or to be
 * downloaded) or the last saved path, and starts looping playback. The set button either downloads
 * first or goes to setIsInstallPlue, which hands off to an external package's activity, offers the
 * bundled installer, or runs permission checks. The checks lead to the sound dialog, and its
 * choice starts FloatingVideoService. Shared preferences carry the path, sound, opacity and flags
 * between these steps, and broadcasts and RxBus events re-enter the same decision.
 */
package com.sydera.gimeiwallper.model_trans_theme.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dueeeke.videoplayer.player.IjkVideoView;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFullActivity;
import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.byl_rxbus.RxBusDownGuangGaoApk;
import com.sydera.gimeiwallper.byl_util.AndroidUtil;
import com.sydera.gimeiwallper.byl_util.FileUtils;
import com.sydera.gimeiwallper.byl_util.PermissionDialog;
import com.sydera.gimeiwallper.byl_util.ResourcesUtil;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.byl_util.ShowToastUtils;
import com.sydera.gimeiwallper.byl_util.StringUtils;
import com.sydera.gimeiwallper.byl_util.WallUtil;
import com.sydera.gimeiwallper.byl_window.InstallApkDialog;
import com.sydera.gimeiwallper.byl_window.SelectSoundDialog;
import com.sydera.gimeiwallper.model_comment.utils_http.down.HttpDownLoadVideoMannager;
import com.sydera.gimeiwallper.model_comment.utils_install.InstallApk;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;
import com.sydera.gimeiwallper.model_comment.utils_permission.PermissionUtils;
import com.sydera.gimeiwallper.model_comment.utils_rxbus.RxBus;
import com.sydera.gimeiwallper.model_data.about_rxbus.ExchangeDataTag;
import com.sydera.gimeiwallper.model_trans_theme.service.FloatingVideoService;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class TransThemeActivity extends BaseFullActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private Constants.SoundModel SOUND_MODE = Constants.SoundModel.SOUND_CLOSE;
    private IjkVideoView ijkVideoView;
    private InstallApkDialog installApkDialog;
    private SelectSoundDialog selectSoundDialog;
    private TextView txtTitle;
    private TextView txtProgress;
    private TextView txtSet;
    private SeekBar seekBar;
    private RelativeLayout relaProgress;
    private ProgressBar progressBar;
    private Switch sthCallVideo;
    private float transValue;
    private int type;
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver installBroadcastReceiver;
    private String videoUrl;
    private Disposable rxDownApk = null;

    /**
     * Controls what setIsInstallPlue offers: 1 skips the install offer (straight to permissions
     * when the package is absent, nothing when an update is available), 0 shows the install
     * dialog; set from the intent type and changed by RxBus events.
     */
    private int isInstall = 0;


    /**
     * Handler bound to the thread that builds the activity, so download progress from onProgress
     * updates the views there rather than on the download callback's thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only this code is handled; it matches the code set in onProgress, and arg1
                // carries the percent.
                case 3822:
                    progressBar.setProgress(msg.arg1);
                    txtProgress.setText(msg.arg1 + "%");
                    break;
            }
        }

        ;
    };


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_trans_theme);
    }

    @Override
    public void initView() {
        ijkVideoView = (IjkVideoView) findViewById(R.id.ijkVideoView);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        relaProgress = (RelativeLayout) findViewById(R.id.relaProgress);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        txtProgress = (TextView) findViewById(R.id.txtProgress);
        txtSet = (TextView) findViewById(R.id.txtSet);
        sthCallVideo = (Switch) findViewById(R.id.sthCallVideo);
        findViewById(R.id.txtPermissions).setOnClickListener(this);
        findViewById(R.id.txtSet).setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.relaQQCallVideo).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        installApkDialog = new InstallApkDialog(this);
        selectSoundDialog = new SelectSoundDialog(this);
    }

    @Override
    public void initData() {
        registerCloseReceiver();
        registerInstallReceiver();
        txtTitle.setText("透明主题");
        seekBar.setProgress(0);
        // Any stored value other than 0 checks the switch.
        if (SharedPreferencesUtils.getIntDate("is_show_in_qq") == 0) {
            sthCallVideo.setChecked(false);
        } else {
            sthCallVideo.setChecked(true);
        }

        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", 0);
        }
        // A missing "type" extra leaves type at 0, so isInstall becomes 1 and the install offer is
        // skipped.
        if (type == 0){
            isInstall = 1;
        }else {
            isInstall = 0;
        }

        if (getIntent().hasExtra("url")) {//视频主题
            videoUrl = getIntent().getStringExtra("url");
            //判断本地有无视频
            if (FileUtils.fileIsExists(videoUrl)) {//本地视频，无需下载
                // The intent URL already names an existing local file, so it is played as is.
                txtSet.setText("立即设置");
            } else if (!FileUtils.isFileExist(StringUtils.splitString(videoUrl) + ".mp4")) {
                txtSet.setText("下载视频");
            } else {
                // A cached copy exists, so videoUrl is swapped to its full path under SDPATH
                // before playback starts.
                videoUrl = FileUtils.SDPATH + StringUtils.splitString(videoUrl) + ".mp4";
                txtSet.setText("立即设置");
            }
        } else {//单独透明主题
            relaProgress.setVisibility(View.GONE);
            txtSet.setText("立即设置");
            txtSet.setVisibility(View.VISIBLE);
            // Without a URL the activity reuses the path saved by an earlier set or download.
            videoUrl = SharedPreferencesUtils.getStringDate("trans_theme_path");
        }

        // Opacity is reset to 0.1 and saved each time the screen opens, matching the seek bar
        // reset to 0, whose alpha onProgressChanged also clamps to 0.1.
        transValue = 0.1f;
        SharedPreferencesUtils.setFloatDate("video_trans_value", transValue);
        ijkVideoView.setUrl(videoUrl);
        ijkVideoView.setScreenScale(3);
        ijkVideoView.setAlpha(transValue);
        ijkVideoView.setLooping(true);
        ijkVideoView.start();
        // Playback volume follows the stored sound choice, 1 meaning audible; any other value
        // mutes.
        if (SharedPreferencesUtils.getIntDate("video_sound") == 1) {
            ijkVideoView.setVolume(1.0f, 1.0f);
        } else {
            ijkVideoView.setVolume(0.0f, 0.0f);
        }

        // Subscribed last, after isInstall has its starting value, so RxBus events override it.
        reciverRxBus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The two sound choices come from the sound dialog; each stores the choice, applies it
            // to the preview, and then applies the theme, which finishes this activity.
            case R.id.dialog_sound_close:
                SharedPreferencesUtils.setIntDate("video_sound", 0);
                ijkVideoView.setVolume(0.0f, 0.0f);
                selectSoundDialog.dismiss();
                setTransTheme();
                break;
            case R.id.dialog_sound_show:
                SharedPreferencesUtils.setIntDate("video_sound", 1);
                ijkVideoView.setVolume(1.0f, 1.0f);
                selectSoundDialog.dismiss();
                setTransTheme();
                break;
            case R.id.imgBack:
                this.finish();
                break;
            case R.id.relaQQCallVideo:
                // Tapping the row flips the switch and its stored flag; turning it on also clears
                // the running floating service first.
                if (sthCallVideo.isChecked()) {
                    sthCallVideo.setChecked(false);
                    SharedPreferencesUtils.setIntDate("is_show_in_qq", 0);
                } else {
                    FloatingVideoService.clearService();
                    sthCallVideo.setChecked(true);
                    SharedPreferencesUtils.setIntDate("is_show_in_qq", 1);
                }

                break;
            case R.id.txtPermissions:
                // If the external package is available, its activity is opened with a permission
                // flag; otherwise an in-app permission dialog is shown.
                if (WallUtil.isAvilible(this)){
                    final Intent in = new Intent();
                    in.setAction("www.company.example");
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    in.setClassName("com.dordario.plue", "com.dordario.plue.MainActivity");
                    in.putExtra("show_permission",1);
                    startActivity(in);
                }else {
                    PermissionDialog permissionDialog = new PermissionDialog(this,1);
                    permissionDialog.show();
                }
                break;
            case R.id.txtSet:
                // The path is saved before branching, so even a remote URL is stored here; a
                // finished download later overwrites it with the local path.
                SharedPreferencesUtils.setStringDate("trans_theme_path", videoUrl);
                // Download only when neither the given path nor the cached ".mp4" copy exists, the
                // same two tests initData used to label the button.
                if (!FileUtils.fileIsExists(videoUrl) && !FileUtils.isFileExist(StringUtils.splitString(videoUrl) + ".mp4")) {//下载视频
                    downloadVideo();
                } else {//立即设置
                    setIsInstallPlue();
                }
                break;
        }
    }

    private void sendBroadcast(){
        Intent intent = new Intent();
        intent.setAction("com.dordario.plue.SHOW_PERMISSION_DIALOG");
        intent.putExtra("type",0);
        sendBroadcast(intent);
    }

    //显示安装视频桌面的视图
    private void showInstallDialog(String videoUrl){
        installApkDialog.setVideoUrl(videoUrl);
        installApkDialog.show();
    }

    /**
     * Decides the next step after a video is ready. Installed and older than the bundled apk: the
     * install dialog appears only when isInstall is 0. Installed and not older: hand off via
     * toActivity. Not installed: permission checks when isInstall is 1, else the install dialog.
     * Also re-run by the install-success broadcast and after a download.
     */
    private void setIsInstallPlue(){
        if (WallUtil.isAvilible(TransThemeActivity.this)){//已安装视频桌面
            // Compares the version code read from the bundled apk file under SDPATH with the
            // installed package's version code.
            if (AndroidUtil.getApkInfoVersionCode(FileUtils.SDPATH+ Constants.QISHI_ZHUO_MIAN,this)>AndroidUtil.getVersionCode(this,"com.dordario.plue")){//本地安装包版本高于已安装版本
                if (isInstall ==0){
                    showInstallDialog(videoUrl);
                }
            }else {//直接跳转
                toActivity();
            }
        }else {
            if (isInstall == 1){//检查悬浮窗权限
                isOpenAllPermission();
            }else {
                showInstallDialog(videoUrl);
            }
        }
    }


    //注册关闭activiy
    private void registerCloseReceiver() {
        // Any broadcast with this action closes the screen; the receiver is unregistered in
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

    //注册安装完开启的广播
    private void registerInstallReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.sydera.gimeiwallper.INSTALL_SUCCESS");
        installBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Re-runs the decision once an install finishes, so a now-installed package leads
                // to the hand-off.
                setIsInstallPlue();
            }
        };
        registerReceiver(installBroadcastReceiver, intentFilter);
    }

    private void showSoundDialog() {
        // The dialog gets the current videoUrl and type 1 each time it opens, so a path changed by
        // a download is passed along.
        selectSoundDialog.show();
        selectSoundDialog.setVideoUrl(videoUrl);
        selectSoundDialog.setType(1);
        selectSoundDialog.setAnim();
    }


    private void setTransTheme() {
        // Clearing before startService makes the service start fresh with the values just saved.
        FloatingVideoService.clearService();
        Intent intent = new Intent(this, FloatingVideoService.class);
        startService(intent);
        ShowToastUtils.showShort(this, "设置成功");
        // The flag is stored before finishing; the toast and finish happen whether or not the
        // service actually runs.
        SharedPreferencesUtils.setBooleanDate("is_show_trans_theme", true);
        this.finish();
    }

    //自定义Rxbus
    private void reciverRxBus() {
        rxDownApk = RxBus.getDefault()
                .toObservable(RxBusDownGuangGaoApk.class)
                .subscribe(new Consumer<RxBusDownGuangGaoApk>() {
                    @Override
                    public void accept(RxBusDownGuangGaoApk rxBusDownGuangGaoApk) throws Exception {
                        switch (rxBusDownGuangGaoApk.getType()) {
                            // INSTALL_APK first sets isInstall to 0, so that when the install-success
                            // broadcast calls setIsInstallPlue again, the install dialog path
                            // stays open. The apk is installed only if the copy from assets
                            // succeeded; otherwise nothing else happens.
                            case ExchangeDataTag.INSTALL_APK://安装视频桌面
                                isInstall = 0;
                                boolean boolInstall = ResourcesUtil.copyApkFromAssets(TransThemeActivity.this, Constants.QISHI_ZHUO_MIAN,
                                        FileUtils.SDPATH);
                                if (boolInstall) {
                                    FloatingVideoService.clearService();
                                    InstallApk.installApk(TransThemeActivity.this,
                                            FileUtils.SDPATH + com.sydera.gimeiwallper.byl_custom.Constants.QISHI_ZHUO_MIAN);

                                }
                                break;
                            // NOT_INSTALL_APK marks the flow as not needing the install, then goes straight to
                            // the permission checks.
                            case ExchangeDataTag.NOT_INSTALL_APK:
                                isInstall = 1;
                                isOpenAllPermission();
                                break;

                        }
                    }
                });

    }
    //判断是否开启了权限
    private void  isOpenAllPermission(){
        // On API 23 and above, two checks run in order: draw-over-other-apps, then the float
        // permission from PermissionUtils. A failing check opens its settings page, shows a toast
        // and stops; the sound dialog appears only when a later call finds both granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                PermissionUtils.toTopShowPermission(this,getPackageName());
                ShowToastUtils.showShort(this, "请开启最上层显示权限");
            } else {
                if (!PermissionUtils.checkFloatPermission(this)) {
                    PermissionUtils.jumpPermissionPage(this);
                    ShowToastUtils.showShort(this, "请开启悬浮窗显示权限");
                } else {//显示声音选择
                    showSoundDialog();
                }
            }
        } else {//低于6.0的，直接显示声音选择
            // Below API 23 overlay permission is granted at install time, so the sound dialog
            // opens directly.
            showSoundDialog();
        }
    }
    //跳转去直接预览
    private void toActivity(){
        // Clears the floating service so it does not play alongside the external activity that
        // takes over the video.
        FloatingVideoService.clearService();
        try {
            final Intent in = new Intent();
            in.setAction("www.company.example");
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.setClassName("com.dordario.plue", "com.dordario.plue.MainActivity");
            // The extras carry the path plus the sound and opacity read back from preferences, so
            // the last seek bar value is what the other activity receives.
            in.putExtra("videoPath", videoUrl);
            in.putExtra("setType",1);
            in.putExtra("videoSound",SharedPreferencesUtils.getIntDate("video_sound"));
            in.putExtra("transValue",SharedPreferencesUtils.getFloatDate("video_trans_value"));
            startActivity(in);
        } catch (Exception e) {
            LogUtils.i("byl", "没有安装骑士视频桌面助手，找不到跳转界面");
        }

        // Runs whether or not the launch succeeded.
        SharedPreferencesUtils.setBooleanDate("is_show_trans_theme", true);
    }

    //下载视频
    private void downloadVideo() {
        // The set button is hidden during the download so it cannot start a second one; onSucceed
        // and onFailure both show it again.
        txtSet.setVisibility(View.GONE);
        relaProgress.setVisibility(View.VISIBLE);
        HttpDownLoadVideoMannager httpDownLoadVideoMannager = new HttpDownLoadVideoMannager(this);
        httpDownLoadVideoMannager.setDownloadListener(new HttpDownLoadVideoMannager.ProgressDownloadListener() {
            @Override
            public void onProgress(long total, long current) {
                // Percent of the download done, with current as the bytes so far and total as the
                // total: 512 of 2048 gives 25. The float cast keeps the division from truncating
                // to 0 before the multiply.
                int nProgress = (int) ((float) current / total * 100);
                Message message = new Message();
                message.what = 3822;
                message.arg1 = nProgress;
                handler.sendMessage(message);
            }

            @Override
            public void onSucceed(String path) {
                // Kept as the new videoUrl so setIsInstallPlue and the later steps use the local
                // file.
                videoUrl = path;
                SharedPreferencesUtils.setStringDate("trans_theme_path", path);
                // The user left the screen while it downloaded: the setting goes no further.
                if (isFinishing() || isDestroyed()) return;
                // The button text changes to match the ready state, and the flow continues
                // straight into setIsInstallPlue without another tap.
                relaProgress.setVisibility(View.GONE);
                txtSet.setText("立即设置");
                txtSet.setVisibility(View.VISIBLE);
                setIsInstallPlue();
            }

            @Override
            public void onFailure(Throwable t) {
                // On failure the progress row hides and the button returns with its earlier text,
                // so a tap retries the whole download.
                relaProgress.setVisibility(View.GONE);
                txtSet.setVisibility(View.VISIBLE);
            }
        });
        // Starts from the remote URL held in videoUrl, which onSucceed then replaces.
        httpDownLoadVideoMannager.startDownload(videoUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback follows the activity's visibility: resumed here and paused in onPause.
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

    /**
     * Disposing the RxBus subscription stops later install events from reaching this finished
     * activity. Unregistering matches the registrations made in initData.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rxDownApk != null) {
            rxDownApk.dispose();
        }
        if (installApkDialog != null) {
            installApkDialog.dismiss();
        }
        if (selectSoundDialog != null) {
            selectSoundDialog.dismiss();
        }
        // The player is stopped and released last, after the dialogs that may still reference its
        // URL are dismissed.
        if (ijkVideoView != null) {
            ijkVideoView.stopPlayback();
            ijkVideoView.release();
        }

        if (broadcastReceiver != null ){
            unregisterReceiver(broadcastReceiver);
        }
        if (installBroadcastReceiver != null){
            unregisterReceiver(installBroadcastReceiver);
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The stored value is the unclamped ratio while the alpha is limited to 0.1 through 0.8:
        // progress 95 gives 0.95, shows alpha 0.8, and saves 0.95 for toActivity to send.
        transValue = (float) progress / 100;
        if (transValue < 0.1) {
            ijkVideoView.setAlpha(0.1f);
        } else if (transValue > 0.8) {
            ijkVideoView.setAlpha(0.8f);
        } else {
            ijkVideoView.setAlpha(transValue);
        }
        SharedPreferencesUtils.setFloatDate("video_trans_value", transValue);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
