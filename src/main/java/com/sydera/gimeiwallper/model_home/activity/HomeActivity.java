/*
 * Hosts four bottom tabs, each backed by a fragment that is created on its first selection and
 * afterwards only hidden or shown, so a tab keeps its state while another is visible. initData
 * copies an asset file, starts a background scan of a folder on external storage, opens the first
 * tab, asks the server for version info and broadcasts the saved sound setting. The third tab
 * first goes through a storage-permission check, and the permission result callback opens it once
 * granted. Leaving by the back key needs a second press within two seconds, and onDestroy clears
 * the shared video list and cancels the scan.
 */
package com.sydera.gimeiwallper.model_home.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.UMShareAPI;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFullActivity;
import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.byl_util.AndroidUtil;
import com.sydera.gimeiwallper.byl_util.FileUtils;
import com.sydera.gimeiwallper.byl_util.ResourcesUtil;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.byl_util.ShowToastUtils;
import com.sydera.gimeiwallper.byl_util.TimeUtil;
import com.sydera.gimeiwallper.byl_util.UpdateProgressDialog;
import com.sydera.gimeiwallper.byl_util.WallUtil;
import com.sydera.gimeiwallper.model_comment.utils_gson.GsonManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManagerListen;
import com.sydera.gimeiwallper.model_comment.utils_http.down.MD5Util;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;
import com.sydera.gimeiwallper.model_comment.view_version.VersionDialogView;
import com.sydera.gimeiwallper.model_data.about_version.VersionData;
import com.sydera.gimeiwallper.model_home.fragment.FoundFragment;
import com.sydera.gimeiwallper.model_home.fragment.HomeFragment;
import com.sydera.gimeiwallper.model_home.fragment.LocalFragment;
import com.sydera.gimeiwallper.model_home.fragment.MineFragment;
import com.sydera.gimeiwallper.model_local.MyVideoList;
import com.sydera.gimeiwallper.model_local.VideoLoadAsyncTask;

import java.util.HashMap;
import java.util.Map;

public class HomeActivity extends BaseFullActivity implements View.OnClickListener {
    /**
     * Request code attached to the permission request in callPermission;
     * onRequestPermissionsResult matches it to tell its own result apart from others, which go to
     * the superclass.
     */
    private final int REQUEST_CODE = 1;//请求码
    private ImageView imgHome, imgFound, imgLocal, imgMine;
    private TextView txtHome, txtFound, txtLocal, txtMine;
    private HomeFragment homeFragment;
    /**
     * Each stays null until its tab is first selected, and selectTab and hideFragments rely on
     * that null to choose between add and show.
     */
    private Fragment foundFragment, localFragment, mineFragment;
    private VersionDialogView versionView;
    /**
     * Kept in a field so onDestroy can cancel the folder scan.
     */
    private VideoLoadAsyncTask videoLoadAsyncTask;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_home);
    }

    @Override
    public void initView() {
        imgHome = (ImageView) findViewById(R.id.imgHome);
        imgFound = (ImageView) findViewById(R.id.imgFound);
        imgLocal = (ImageView) findViewById(R.id.imgLocal);
        imgMine = (ImageView) findViewById(R.id.imgMine);
        txtHome = (TextView) findViewById(R.id.txtHome);
        txtFound = (TextView) findViewById(R.id.txtFound);
        txtLocal = (TextView) findViewById(R.id.txtLocal);
        txtMine = (TextView) findViewById(R.id.txtMine);
        versionView = (VersionDialogView) findViewById(R.id.versionView);

        // Clicks are taken on the whole tab containers, not on the icons or labels; onClick routes
        // them by container id.
        findViewById(R.id.tabHome).setOnClickListener(this);
        findViewById(R.id.tabFound).setOnClickListener(this);
        findViewById(R.id.tabLocal).setOnClickListener(this);
        findViewById(R.id.tabMine).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Copies the asset named by Constants.QISHI_ZHUO_MIAN into FileUtils.SDPATH before the
        // scan and the first tab start.
        ResourcesUtil.copyApkFromAssets(this, Constants.QISHI_ZHUO_MIAN,FileUtils.SDPATH);
        //加载本地视频
        String path = Environment.getExternalStorageDirectory()+"/GiMei/";
        // The path always ends with a slash, e.g. /storage/emulated/0/GiMei/ when the storage root
        // is /storage/emulated/0; execute runs the scan off the main thread.
        videoLoadAsyncTask = new VideoLoadAsyncTask(path);
        videoLoadAsyncTask.execute();
        // Opens the first tab; on this first call it adds a new HomeFragment.
        selectTab(0);
        // Returns at once; any update dialog appears later from the request callback.
        getVersionInfo();

        //初始化声音
        Intent intent = new Intent();
        // The broadcast action depends on WallUtil.isAvilible, while the extras are the same
        // either way, so only the action that receivers match on differs.
        if(WallUtil.isAvilible(this)){
            intent.setAction("com.dordario.plug");
        }else{
            intent.setAction("com.sydera.gimeiwallper");
        }
        intent.putExtra("action","video_sound");
        // The saved sound setting is sent as an int under is_sound, next to action video_sound,
        // which names the kind of message.
        intent.putExtra("is_sound", SharedPreferencesUtils.getIntDate("desktop_video_sound"));
        sendBroadcast(intent);
    }


    private void callPermission() {
        // On API 23 and above the local tab is opened only once storage read access is granted;
        // below that the permission is granted at install, so the tab opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!selfPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Asked again after an earlier denial too (when a rationale is due), so the tab
                // never opens without the permission.
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, "com.android.launcher.permission.INSTALL_SHORTCUT",
                        Manifest.permission.READ_PHONE_STATE};
                requestPermissions(permissions, REQUEST_CODE);
            } else {
                selectTab(2);
            }
        } else {
            selectTab(2);
        }
    }

    /**
     * Returns true only on API 23 and above when the permission is held; below API 23 it always
     * returns false, so callPermission calls it only inside its API 23 branch.
     */
    public boolean selfPermissionGranted(String permission) {
        boolean result = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(this,
                    permission)
                    == PackageManager.PERMISSION_GRANTED) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * 用户授权回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE:
                // Only the first entry is read, which belongs to READ_EXTERNAL_STORAGE, the first
                // permission in the request array; an empty array counts as a denial, which shows
                // a toast and leaves the current tab selected.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted
                    selectTab(2);
                } else {
                    // permission denied
                    ShowToastUtils.showShort(this,"请打开手机存储权限");
                }
                break;
            default:
                // Results for any other request code are passed on to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The local tab goes through callPermission rather than selectTab, so it may open only
        // later from onRequestPermissionsResult.
        switch (view.getId()) {
            case R.id.tabFound:
                selectTab(1);
                break;
            case R.id.tabHome:
                selectTab(0);
                break;
            case R.id.tabLocal:
                callPermission();
                break;
            case R.id.tabMine:
                selectTab(3);
                break;
        }
    }

    /**
     * 切换tab
     */
    private void selectTab(int pos) {
        // The hides, the icon reset and the add or show of the chosen fragment all go into one
        // transaction committed at the end. A pos outside 0 to 3 still hides every fragment but
        // leaves the icons and colours unchanged.
        FragmentManager fm = getSupportFragmentManager();
        // 开启Fragment事务
        FragmentTransaction transaction = fm.beginTransaction();

        // Hiding first means that after the add or show below, only the chosen fragment is
        // visible; fragments not yet created are skipped because their fields are null.
        hideFragments(transaction);
        switch (pos) {
            case 0:
                resetImgs();
                imgHome.setImageResource(R.mipmap.ic_tab_home_checked);
                txtHome.setTextColor(getResources().getColor(R.color.color_fe2c55));
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    // The fragment is added into R.id.content once and kept in its field; later
                    // selections show the same instance instead of adding a second copy.
                    transaction.add(R.id.content, homeFragment);
                } else {
                    transaction.show(homeFragment);
                }
                break;
            case 1:
                resetImgs();
                imgFound.setImageResource(R.mipmap.ic_tab_found_checked);
                txtFound.setTextColor(getResources().getColor(R.color.color_fe2c55));
                if (foundFragment == null) {
                    foundFragment = new FoundFragment();
                    transaction.add(R.id.content, foundFragment);
                } else {
                    transaction.show(foundFragment);
                }
                break;
            case 2:
                resetImgs();
                imgLocal.setImageResource(R.mipmap.ic_tab_local_checked);
                txtLocal.setTextColor(getResources().getColor(R.color.color_fe2c55));
                if (localFragment == null) {
                    // Built through newInstance with 0 rather than the plain constructor used for
                    // the other tabs.
                    localFragment = LocalFragment.newInstance(0);
                    transaction.add(R.id.content, localFragment);
                } else {
                    transaction.show(localFragment);
                }
                break;
            case 3:
                resetImgs();
                imgMine.setImageResource(R.mipmap.ic_tab_mine_checked);
                txtMine.setTextColor(getResources().getColor(R.color.color_fe2c55));
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    transaction.add(R.id.content, mineFragment);
                } else {
                    transaction.show(mineFragment);
                }
                break;
        }
        // commit schedules the transaction on the main thread rather than applying it at once.
        transaction.commit();
    }


    private void hideFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (foundFragment != null) {
            transaction.hide(foundFragment);
        }
        if (localFragment != null) {
            transaction.hide(localFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
    }

    /**
     * Puts all four tabs into their unselected icon and grey colour; selectTab then colours only
     * the chosen tab.
     */
    private void resetImgs() {
        imgHome.setImageResource(R.mipmap.ic_tab_home_normal);
        imgFound.setImageResource(R.mipmap.ic_tab_found_normal);
        imgLocal.setImageResource(R.mipmap.ic_tab_local_normal);
        imgMine.setImageResource(R.mipmap.ic_tab_mine_normal);
        txtHome.setTextColor(getResources().getColor(R.color.color_999999));
        txtFound.setTextColor(getResources().getColor(R.color.color_999999));
        txtLocal.setTextColor(getResources().getColor(R.color.color_999999));
        txtMine.setTextColor(getResources().getColor(R.color.color_999999));
    }

    /**
     * 获取服务器版本信息
     */
    private void getVersionInfo() {
        // The sign is the MD5 of the timestamp string with a fixed suffix appended, and the same
        // timestamp is sent as time, e.g. for time T the sign is md5(T + suffix).
        String time = TimeUtil.getTimestamp(System.currentTimeMillis());
        Map<String, String> param = new HashMap<>();
        param.put("sign", MD5Util.md5(time + "<SIGN_KEY>"));
        param.put("time", time);
        HttpManager httpManager = new HttpManager.Builder()
                .setUrl(Constants.URL_UPDATE_VERSION)
                .setParames(param)
                .setUserType(HttpManager.UserType.TYPE_OBJECT)
                .setContext(this)
                .build();
        httpManager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String result) {
                LogUtils.i("result_succees", result);
                // The response is parsed into VersionData; if Gson yields null, only a log line is
                // written and nothing is shown.
                VersionData versionData = GsonManager.getInstance().getGson().fromJson(result, new TypeToken<VersionData>() {
                }.getType());
                if (versionData!=null){
                    Log.e("shadow", "data is not null");
                    // Only a server version_code strictly higher than the installed one opens the
                    // dialog; an equal or lower code does nothing.
                    if (versionData.version_code >AndroidUtil.getVersionCode(HomeActivity.this,getPackageName() )){
                        UpdateProgressDialog updateProgressDialog=new UpdateProgressDialog(HomeActivity.this,R.style.recommend_isntall_style);
                        //将对话框显示居中
                        updateProgressDialog.getWindow().setGravity(Gravity.CENTER);
                        // Not cancelable, so back or outside taps cannot dismiss it; setData is
                        // called after show, so the dialog is already visible when its data is
                        // filled in.
                        updateProgressDialog.setCancelable(false);
                        updateProgressDialog.show();
                        updateProgressDialog.setData(versionData);
                    }
                }else {
                    Log.e("shadow", "data is null");
                }
            }

            // Failures and errors are both ignored, so no dialog or message appears.
            @Override
            public void onFailed(String errorMsg) {
            }

            @Override
            public void onError() {
            }
        });
        httpManager.addData();
    }

    /**
     * Unlike the dialog path, this shows the panel for any differing version_code, higher or
     * lower. With force 1 a click listener that does nothing is set, so the panel stays; any other
     * value lets a click hide it.
     */
    private void aboutVersion(VersionData versionData) {
        if (versionData.version_code != AndroidUtil.getVersionCode(this, getPackageName())) {
            versionView.setVisibility(View.VISIBLE);
            switch (versionData.force) {
                case 1:
                    versionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    break;
                case 0:
                default:
                    versionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            versionView.setVisibility(View.GONE);
                        }
                    });
                    break;
            }
            versionView.setData(versionData, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MyVideoList.list is reached through the class, so it outlives this activity unless it is
        // emptied here.
        MyVideoList.list.clear();
        ShowToastUtils.cancelToast();
        // cancel(true) allows the thread running the scan to be interrupted.
        videoLoadAsyncTask.cancel(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the share SDK after the base class has handled it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * State for the two-press exit: whether the last back press already showed the warning, and
     * that press's event time in milliseconds.
     */
    private boolean mExitConfirm = false;
    private long mLastTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME: // Home键
                // When WallUtil.isAvilible is true the Home key ends the whole process; otherwise
                // the key goes to the base class.
                if (WallUtil.isAvilible(this)) {
                    System.exit(0);
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                long curTime = event.getEventTime();
                // Example: presses at 10000 and 11500 ms are 1500 apart, so the second passes to
                // the base class; a press at 14000 ms after that is 2500 apart, resets the flag
                // and only shows the toast again.
                if ((curTime - mLastTime) > 2000) {
                    mExitConfirm = false;
                }
                mLastTime = curTime;
                if (!mExitConfirm) {
                    ShowToastUtils.showShort(this, "再按一下返回键可退出程序");
                    mExitConfirm = true;
                    // Returning true consumes the first press so the base class does not act on
                    // it.
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
