/*
 * Hosts the two-page main screen: a ViewPager with a recommend page (0) and a follow page (1), two
 * tab headers and a version dialog. Page and lifecycle changes are not passed to the fragments
 * directly. They are posted on RxBus as RxBusExchangeData with ExchangeDataTag codes for any
 * subscriber. initView wires the views and starts a version request, and its reply decides whether
 * the dialog appears. initData sets the adapter and the page listener. Resume also applies the
 * saved sound setting, and back on page 1 returns to page 0 instead of leaving.
 */
package com.sydera.gimeiwallper;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.sydera.gimeiwallper.byl_base.BaseFullActivity;
import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.byl_util.AndroidUtil;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtil;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.byl_util.TimeUtil;
import com.sydera.gimeiwallper.model_comment.PageTag;
import com.sydera.gimeiwallper.model_comment.utils_gson.GsonManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManagerListen;
import com.sydera.gimeiwallper.model_comment.utils_http.down.MD5Util;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;
import com.sydera.gimeiwallper.model_comment.utils_rxbus.RxBus;
import com.sydera.gimeiwallper.model_comment.utils_volume.VolumeManager;
import com.sydera.gimeiwallper.model_comment.view_version.VersionDialogView;
import com.sydera.gimeiwallper.model_comment.view_viewpager.NoScrollViewPager;
import com.sydera.gimeiwallper.model_data.VideoInfoBean;
import com.sydera.gimeiwallper.model_data.about_rxbus.ExchangeDataTag;
import com.sydera.gimeiwallper.model_data.about_rxbus.RxBusExchangeData;
import com.sydera.gimeiwallper.model_data.about_version.VersionData;
import com.sydera.gimeiwallper.model_recomment.RecomVideoFragment;
import com.sydera.gimeiwallper.model_recomment.RecommendPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseFullActivity implements View.OnClickListener, RecomVideoFragment.OnFragmentInteractionListener {
    public List<VideoInfoBean> list = new ArrayList<>();
    private RelativeLayout tabRecomment, tabFollow;
    private TextView tabRecommentText, tabFollowText;
    private View lineRecomment, lineFollow;
    /**
     * Last tag reported by a fragment through onFragmentInteraction.
     */
    private int position = 0;
    private NoScrollViewPager viewPager;
    private long clikTime = 0;
    private VersionDialogView dialogView;
    public int curPosition;
    public static boolean isTest = false;
    /**
     * Static, so it outlives this activity; in the shown code it is only set, to true, when the
     * server marks an update as forced (force 1).
     */
    public static boolean canPlay = false;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_main);
    }


    /**
     * Only on API 23 and newer, and only while drawing over other apps is not allowed, opens the
     * system overlay-permission screen for this package; request code 0 is what onActivityResult
     * checks.
     */
    public void toCheckPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "当前无权限，请授权", Toast.LENGTH_SHORT).show();
                //设置界面申请权限
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored and the permission is queried again, because only the current
        // setting tells whether it was granted.
        if (requestCode == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void initView() {
        viewPager = findViewById(R.id.main_viewpager);
        viewPager.setScroll(false);
        tabRecommentText = findViewById(R.id.main_tab_recomment_text);
        lineRecomment = findViewById(R.id.main_tab_recomment_line);
        tabFollowText = findViewById(R.id.main_tab_follow_text);
        lineFollow = findViewById(R.id.main_tab_follow_line);
        tabRecomment = (RelativeLayout) findViewById(R.id.main_tab_recomment);
        tabFollow = (RelativeLayout) findViewById(R.id.main_tab_follow);
        tabRecomment.setOnClickListener(this);
        tabFollow.setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);
        dialogView = findViewById(R.id.main_version_view);
        // The version request starts during view setup and its reply can arrive at any later time;
        // aboutVersion then uses dialogView, so that lookup must stay before this call.
        getVersionInfo();
    }

    @Override
    public void initData() {
        FragmentPagerAdapter adapter = new RecommendPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The listener is added after the adapter, so the first page gets no onPageSelected.
        // Highlighting tab 0 and posting FOLLOW_TO_RECOMMEND here stands in for it.
        changeTab(0);
        RxBus.getDefault().post(new RxBusExchangeData(ExchangeDataTag.FOLLOW_TO_RECOMMEND, String.valueOf(0)));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Records the selected page index in the static PageTag.RECOMMEND_OR_PAGER. An
                // index other than 0 or 1 posts nothing but still reaches changeTab, which ignores
                // it.
                PageTag.RECOMMEND_OR_PAGER = position;
                switch (position) {
                    case 0:
                        // FOLLOW_TO_RECOMMEND announces page 0 and RECOMMEND_TO_FOLLOW page 1.
                        // Subscribers must use the same codes.
                        RxBus.getDefault().post(new RxBusExchangeData(ExchangeDataTag.FOLLOW_TO_RECOMMEND, String.valueOf(0)));
                        break;
                    case 1:
                        RxBus.getDefault().post(new RxBusExchangeData(ExchangeDataTag.RECOMMEND_TO_FOLLOW, String.valueOf(1)));
                        break;
                }
                changeTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    private void changeTab(int choose) {
        // The chosen tab gets color_ffffff and a VISIBLE underline; the other gets color_dbdbdb
        // and an INVISIBLE underline, which keeps its layout space. Any other value changes
        // nothing.
        switch (choose) {
            case 0:
                tabRecommentText.setTextColor(getResources().getColor(R.color.color_ffffff));
                lineRecomment.setVisibility(View.VISIBLE);
                tabFollowText.setTextColor(getResources().getColor(R.color.color_dbdbdb));
                lineFollow.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tabFollowText.setTextColor(getResources().getColor(R.color.color_ffffff));
                lineFollow.setVisibility(View.VISIBLE);
                tabRecommentText.setTextColor(getResources().getColor(R.color.color_dbdbdb));
                lineRecomment.setVisibility(View.INVISIBLE);
                break;

        }
    }

    /**
     * 定义点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab_recomment:
                //点击推荐界面
                viewPager.setCurrentItem(0, false);
                changeTab(0);
                RxBus.getDefault().post(new RxBusExchangeData(ExchangeDataTag.MAIN_ONRESUME, String.valueOf(0)));
                RxBus.getDefault().post(new RxBusExchangeData(ExchangeDataTag.MAIN_TO_RECOMMEND, ""));
                break;
            case R.id.main_tab_follow:
                //点击关注界面
                RxBus.getDefault().post(new RxBusExchangeData(ExchangeDataTag.MAIN_ONPAUSE, String.valueOf(0)));
                viewPager.setCurrentItem(1, false);
                changeTab(1);
                break;
            case R.id.imgBack:
                finish();
                break;
        }
    }

    @Override
    public void onFragmentInteraction(int tag) {
        //Activity与内部Fragment进行事件交互
        position = tag;
    }


    /**
     * On page 0 this clears the install flag and Glide's memory cache, then leaves. On any other
     * page it returns to page 0 and posts MAIN_TO_RECOMMEND instead of leaving.
     */
    @Override
    public void onBackPressed() {
        //监听返回按键
        switch (viewPager.getCurrentItem()) {
            case 0:
                SharedPreferencesUtil.instanseShareUtil().setInstallApk(this,false);
                Glide.get(VqsApplication.context).clearMemory();//清理内存缓存
                super.onBackPressed();
                break;
            default:
                // Smooth scroll to page 0. The page listener then posts FOLLOW_TO_RECOMMEND and
                // updates the tabs, so only MAIN_TO_RECOMMEND is posted here.
                viewPager.setCurrentItem(0);
                RxBus.getDefault().post(new RxBusExchangeData(ExchangeDataTag.MAIN_TO_RECOMMEND, ""));
                break;
        }
    }

    private void getVersionInfo() {
        // Same signing scheme as CountMannager: time is the timestamp and sign the MD5 of it
        // joined with a fixed suffix.
        String timeStamp = TimeUtil.getTimestamp(System.currentTimeMillis());
        Map<String, String> parames = new HashMap<>();
        parames.put("sign", MD5Util.md5(timeStamp + "YOUR_SIGN_SALT"));
        parames.put("time", timeStamp);

        HttpManager httpManager = new HttpManager.Builder().setUrl(Constants.URL_UPDATE_VERSION)
                .setParames(parames).setUserType(HttpManager.UserType.TYPE_OBJECT).setContext(this).build();
        HttpManagerListen managerListen = new HttpManagerListen() {
            @Override
            public void onSucceed(String request) {
                LogUtils.i("result_succees", "request is : " + request);
                // The reply is parsed as one VersionData object. A null result, as Gson gives for
                // an empty body, is only logged, and no dialog is shown.
                VersionData data = GsonManager.getInstance().getGson().fromJson(request, new TypeToken<VersionData>() {
                }.getType());
                if (data != null) {
                    Log.e("shadow", "data is not null");
                    aboutVersion(data);
                } else {
                    Log.e("shadow", "data is null");
                }

            }

            // Failures and network errors are ignored, so without a reply the dialog never appears
            // and canPlay keeps its value.
            @Override
            public void onFailed(String reason) {
            }

            @Override
            public void onError() {
            }
        };
        httpManager.setListener(managerListen);
        httpManager.addData();
    }

    private void aboutVersion(VersionData data) {
        // With force 1 the click listener does nothing, so a tap cannot dismiss the dialog, and
        // canPlay is set. Any other force value hides the dialog on tap. A server version_code
        // other than the installed one, higher or lower, shows the dialog.
        if (data.version_code != AndroidUtil.getVersionCode(this, getPackageName())) {
            dialogView.setVisibility(View.VISIBLE);
            switch (data.force) {
                case 1:
                    dialogView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    canPlay = true;
                    break;
                default:
                    dialogView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogView.setVisibility(View.GONE);
                        }
                    });
                    break;
            }
            // The dialog gets its data after the click behaviour is chosen, and receives this
            // activity along with it.
            dialogView.setData(data, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause posts MAIN_ONPAUSE and resume posts MAIN_ONRESUME, the same codes the follow and recommend tab clicks
        // send.
        RxBus.getDefault().post(new RxBusExchangeData(ExchangeDataTag.MAIN_ONPAUSE, String.valueOf(0)));
        // Paired with the MobclickAgent.onResume call in onResume for this activity's analytics
        // session.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RxBus.getDefault().post(new RxBusExchangeData(ExchangeDataTag.MAIN_ONRESUME, String.valueOf(0)));
        // Only a stored video_sound of 1 turns the volume on; any other value, including what
        // getIntDate gives for an unset key, turns it off. This runs on every resume, so a change
        // made elsewhere applies on return.
        if (SharedPreferencesUtils.getIntDate("video_sound") == 1) {
            VolumeManager.getInstance(this).OpenVolume();
        } else {
            VolumeManager.getInstance(this).CloseVolume();
        }
        MobclickAgent.onResume(this);
    }

}
