/*
 * Full-screen screen that shows a live camera preview and lets the user either clear the wallpaper
 * or set a camera live wallpaper. Setting goes through inTypeSetCamera, which checks whether a
 * separate helper app is installed and up to date. It then shows an install dialog, launches the
 * helper, or sets the wallpaper directly. The check reruns on the open button, on an
 * install-success broadcast and on an RxBus event, while a second RxBus event copies the bundled
 * APK from assets and starts its install. The camera is opened and released with the preview
 * surface.
 */
package com.sydera.gimeiwallper.model_camera;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFullActivity;
import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.byl_rxbus.RxBusDownGuangGaoApk;
import com.sydera.gimeiwallper.byl_util.AndroidUtil;
import com.sydera.gimeiwallper.byl_util.FileUtils;
import com.sydera.gimeiwallper.byl_util.ResourcesUtil;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.byl_util.WallUtil;
import com.sydera.gimeiwallper.byl_window.InstallApkDialog;
import com.sydera.gimeiwallper.model_comment.utils_install.InstallApk;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;
import com.sydera.gimeiwallper.model_comment.utils_rxbus.RxBus;
import com.sydera.gimeiwallper.model_data.about_rxbus.ExchangeDataTag;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;

public class CameraActivity extends BaseFullActivity implements View.OnClickListener, SurfaceHolder.Callback {


    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Non-null only between a successful openCamera and either surfaceDestroyed or a failed open.
     */
    private Camera camera;
    private BroadcastReceiver installBroadcastReceiver;
    private InstallApkDialog installApkDialog;
    private Disposable rxDownApk = null;
    /**
     * Set by RxBus events: INSTALL_APK resets it to 0, and NOT_INSTALL_APK sets it to 1.
     */
    private int isInstall = 0; //0：不是从下载接口下载的，  1：从下载接口下载的


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_camera);
    }

    @Override
    public void initView() {
        // Registered before the rest of setup and unregistered in onDestroy, so install broadcasts
        // can rerun the wallpaper check for the activity's whole life.
        registerInstallReceiver();
        surfaceView = findViewById(R.id.surfaceView);
        findViewById(R.id.btnClose).setOnClickListener(this);
        findViewById(R.id.btnOpen).setOnClickListener(this);
        surfaceHolder = surfaceView.getHolder(); //获取控制器
        if (null != surfaceHolder) {
            // The surface callbacks tie the camera's lifetime to the preview surface.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        installApkDialog = new InstallApkDialog(this);
    }

    @Override
    public void initData() {
        reciverRxBus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                try {
                    // finish runs only when clearing succeeds; an IOException leaves the activity
                    // open.
                    WallpaperManager.getInstance(this).clear();
                    finish();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnOpen:
                inTypeSetCamera();
                break;
        }
    }

    //注册广播
    private void registerInstallReceiver() {
        IntentFilter filter = new IntentFilter("com.sydera.gimeiwallper.INSTALL_SUCCESS");
        installBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                inTypeSetCamera();
            }
        };
        registerReceiver(installBroadcastReceiver, filter);
    }

    //判断设置相机直播壁纸
    private void inTypeSetCamera() {
        //判断是否安装了骑士视频桌面助手
        boolean data = WallUtil.isAvilible(CameraActivity.this);
        if (data) { //已安装骑士视频桌面助手
            // An update is offered only while isInstall is 0 and the bundled APK's version code
            // exceeds the installed helper's. For example, bundled 5 over installed 4 shows the
            // dialog, while equal versions open the helper.
            boolean isUpData = isInstall == 0
                    && AndroidUtil.getApkInfoVersionCode(FileUtils.SDPATH + Constants.QISHI_ZHUO_MIAN, CameraActivity.this)
                    > AndroidUtil.getVersionCode(CameraActivity.this, "com.dordario.plue");
            if (isUpData) { //需要更新安装包
                showInstallDialog("");
            } else {  //不需要更新骑士视频桌面助手安装包
                // Opens the helper, then sends this task to the back and closes the activity.
                toActivity();
                moveTaskToBack(true);
                finish();
            }
        } else { //没有安装骑士视频桌面助手
            // Without the helper, the dialog is shown unless a NOT_INSTALL_APK event has set
            // isInstall to 1, in which case the camera live wallpaper is set directly.
            if (isInstall == 0) { //不是从下载接口下载的
                showInstallDialog("");
            } else {
                CameraLiveWallpaper.setCameraLiveWallpaper(CameraActivity.this);
            }
        }
    }

    //安装提示框
    private void showInstallDialog(String url) {
        installApkDialog.setVideoUrl(url);
        installApkDialog.show();
    }

    //跳转骑士视频桌面助手
    private void toActivity() {
        try {
            Intent in = new Intent();
            in.setAction("www.sydera.com");
            // The target lives in another app, so it gets a new task; if it cannot be started, the
            // exception is only logged.
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.setClassName("com.dordario.plue", "com.dordario.plue.MainActivity");
            in.putExtra("videoPath", "");
            in.putExtra("setType", 3);
            in.putExtra("videoSound", SharedPreferencesUtils.getIntDate("video_sound"));
            in.putExtra("transValue", SharedPreferencesUtils.getFloatDate("video_trans_value"));
            startActivity(in);
        } catch (Exception e) {
            LogUtils.i("byl", "沒有安装骑士视频桌面助手，找不到跳转界面");
        }
    }

    private void reciverRxBus() {
        rxDownApk = RxBus.getDefault().toObservable(RxBusDownGuangGaoApk.class).subscribe(new Consumer<RxBusDownGuangGaoApk>() {
            @Override
            public void accept(RxBusDownGuangGaoApk rxBusDownGuangGaoApk) throws Exception {
                switch (rxBusDownGuangGaoApk.getType()) {
                    case ExchangeDataTag.INSTALL_APK: //下载骑士视频桌面助手
                        isInstall = 0;
                        // The install starts only if copying the bundled APK out of assets
                        // succeeds.
                        boolean data = ResourcesUtil.copyApkFromAssets(CameraActivity.this, Constants.QISHI_ZHUO_MIAN, FileUtils.SDPATH);
                        if (data) {
                            InstallApk.installApk(CameraActivity.this, FileUtils.SDPATH + Constants.QISHI_ZHUO_MIAN);
                        }
                        break;
                    case ExchangeDataTag.NOT_INSTALL_APK://下载骑士视频桌面助手完成
                        // With isInstall at 1, the rerun skips both the version check and the
                        // install dialog.
                        isInstall = 1;
                        inTypeSetCamera();
                        break;
                }
            }
        });
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The preview needs a live surface, so the camera opens only once the surface exists.
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            // Releasing frees the camera for other apps, and nulling it lets the next
            // surfaceCreated open it again.
            camera.release();
            camera = null;
        }
    }

    public void openCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                // The parameters are read and written back unchanged.
                Camera.Parameters paremeters = camera.getParameters();
                camera.setParameters(paremeters);
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                // Turns the shown preview by 90 degrees after it has started.
                camera.setDisplayOrientation(90);   // 摄像头画面显示的角度
            } catch (Exception e) {
                // Any failure releases a partly opened camera and leaves the preview blank.
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (installBroadcastReceiver != null) {
            unregisterReceiver(installBroadcastReceiver);
        }
        if (installApkDialog != null) {
            installApkDialog.dismiss();
        }
        if (rxDownApk != null && !rxDownApk.isDisposed()) {
            rxDownApk.dispose();
        }
    }
}
