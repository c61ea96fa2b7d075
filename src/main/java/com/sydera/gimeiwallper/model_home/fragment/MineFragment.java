/*
 * Shows the account header and a set of wallpaper toggles on the profile tab, storing each toggle
 * in SharedPreferences and broadcasting the new value so the wallpaper side can react. initView
 * looks up views and registers click rows. initData then paints the sound and power-save switches,
 * fills the header through refreshData and subscribes to the RxBus. onClick flips a stored flag,
 * redraws its switch image and sends an Intent whose action depends on WallUtil.isAvilible. An
 * UPDATE_USER_INFO event on the bus reruns refreshData, and the subscription is disposed in
 * onDestroy.
 */
package com.sydera.gimeiwallper.model_home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFragment;
import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.byl_util.ConfirmDialog;
import com.sydera.gimeiwallper.byl_util.LoginDialog;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.byl_util.ShowToastUtils;
import com.sydera.gimeiwallper.byl_util.TimeUtil;
import com.sydera.gimeiwallper.byl_util.WallUtil;
import com.sydera.gimeiwallper.model_comment.utils_gson.GsonManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManagerListen;
import com.sydera.gimeiwallper.model_comment.utils_http.down.MD5Util;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;
import com.sydera.gimeiwallper.model_comment.utils_rxbus.RxBus;
import com.sydera.gimeiwallper.model_data.about_rxbus.ExchangeDataTag;
import com.sydera.gimeiwallper.model_data.about_rxbus.RxBusExchangeData;
import com.sydera.gimeiwallper.model_data.user_info.UserInfoBean;
import com.sydera.gimeiwallper.model_mine.more_set.activity.FeedBackActivity;
import com.sydera.gimeiwallper.model_mine.more_set.activity.FunctionSwitchActivity;
import com.sydera.gimeiwallper.model_mine.more_set.activity.MoreSetActivity;
import com.sydera.gimeiwallper.model_mine.more_set.activity.SetLikeCategoryActivity;
import com.sydera.gimeiwallper.model_recomment.popwindow.PopWindowManager;
import com.sydera.gimeiwallper.model_trans_theme.activity.TransThemeListActivity;
import com.sydera.gimeiwallper.model_trans_theme.service.FloatingVideoService;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener for every row registered in initView, dispatching on the view id
 * in onClick.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Handle to the subscription made in receiveData, kept so onDestroy can dispose it and stop
     * refreshData from running once the fragment is being torn down.
     */
    private Disposable rxBus = null;

    private TextView txtLogin, txtName, txtId;
    private LinearLayout lineUserInfo;

    private ImageView imgHead, imgSound, imgLockScreen, imgCallVideo, imgTransTheme, imgPowerSave;

    /**
     * A new dialog is created each time a login-gated action is tapped without a token, and only
     * the latest instance is referenced.
     */
    private LoginDialog loginDialog;

    /**
     * Filled asynchronously by getUserInfo's success callback and passed to
     * SetLikeCategoryActivity; it stays null until a response has been parsed.
     */
    private UserInfoBean userInfoBean;

    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container is not added to here; the fragment host attaches
        // the returned view itself.
        return layoutInflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void initView(View view) {
        // These lookups must happen before initData and onResume touch the image views, or those
        // calls dereference null fields.
        txtLogin = view.findViewById(R.id.txtLogin);
        lineUserInfo = view.findViewById(R.id.lineUserInfo);
        txtName = view.findViewById(R.id.txtName);
        txtId = view.findViewById(R.id.txtId);
        imgHead = view.findViewById(R.id.imgHead);
        imgSound = view.findViewById(R.id.imgSound);
        imgLockScreen = view.findViewById(R.id.imgLockScreen);
        imgCallVideo = view.findViewById(R.id.imgCallVideo);
        imgTransTheme = view.findViewById(R.id.imgTransTheme);
        imgPowerSave = view.findViewById(R.id.imgPowerSave);

        // Listeners go on the clickable rows rather than on the switch images; onClick then
        // redraws the matching image.
        view.findViewById(R.id.relaSound).setOnClickListener(this);
        view.findViewById(R.id.relaCallVideo).setOnClickListener(this);
        view.findViewById(R.id.relaTransTheme).setOnClickListener(this);
        view.findViewById(R.id.relaPowerSave).setOnClickListener(this);
        view.findViewById(R.id.relaCloseWallpaper).setOnClickListener(this);

        view.findViewById(R.id.lineUser).setOnClickListener(this);
        view.findViewById(R.id.relaShare).setOnClickListener(this);
        view.findViewById(R.id.relaMoreSet).setOnClickListener(this);
        view.findViewById(R.id.relaFunctionSwitch).setOnClickListener(this);
        view.findViewById(R.id.relaLike).setOnClickListener(this);
        view.findViewById(R.id.relaFeedBack).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The sound flag is stored as an int where 1 means on, so any other stored value shows the
        // unchecked image.
        if (SharedPreferencesUtils.getIntDate("desktop_video_sound") == 1)
            imgSound.setImageResource(R.mipmap.bg_switch_check);
        else
            imgSound.setImageResource(R.mipmap.bg_switch_uncheck);

        // Power saving is kept as a boolean key, so the two switches read different preference
        // types.
        if (SharedPreferencesUtils.getBooleanDate("video_power_saving"))
            imgPowerSave.setImageResource(R.mipmap.bg_switch_check);
        else
            imgPowerSave.setImageResource(R.mipmap.bg_switch_uncheck);

        // refreshData runs before the subscription so the header reflects stored state at once;
        // later login changes arrive through receiveData.
        refreshData();
        receiveData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.relaSound: //视频声音开关
                // The stored value is flipped first and the broadcast re-reads it, so the
                // broadcast carries the new state: a stored 1 becomes 0 and is_sound is sent as 0.
                if (SharedPreferencesUtils.getIntDate("desktop_video_sound") == 1){
                    imgSound.setImageResource(R.mipmap.bg_switch_uncheck);
                    SharedPreferencesUtils.setIntDate("desktop_video_sound", 0);
                }else{
                    imgSound.setImageResource(R.mipmap.bg_switch_check);
                    SharedPreferencesUtils.setIntDate("desktop_video_sound", 1);
                }

                Intent soundIntent = new Intent();
                // When isAvilible is true the broadcast uses the com.dordario.plug action,
                // otherwise the app's own package action; the action extra names which setting
                // changed.
                if (WallUtil.isAvilible(getActivity())){
                    soundIntent.setAction("com.dordario.plug");
                }else {
                    soundIntent.setAction("com.sydera.gimeiwallper");
                }
                soundIntent.putExtra("action", "video_sound");
                soundIntent.putExtra("is_sound", SharedPreferencesUtils.getIntDate("desktop_video_sound"));
                getActivity().sendBroadcast(soundIntent);
                break;
            case R.id.relaCallVideo:
                // Unlike sound and power save, this change is broadcast only when isAvilible is
                // true; otherwise only the preference is updated.
                if (SharedPreferencesUtils.getBooleanDate("is_show_call_video")){
                    imgCallVideo.setImageResource(R.mipmap.bg_switch_uncheck);
                    SharedPreferencesUtils.setBooleanDate("is_show_call_video", false);
                }else{
                    imgCallVideo.setImageResource(R.mipmap.bg_switch_check);
                    SharedPreferencesUtils.setBooleanDate("is_show_call_video", true);
                }
                if (WallUtil.isAvilible(getActivity())) {
                    Intent intent = new Intent();
                    intent.setAction("com.dordario.plug.IS_SHOW_CALL");
                    intent.putExtra("is_show_call", SharedPreferencesUtils.getBooleanDate("is_show_call_video"));
                    getActivity().sendBroadcast(intent);
                }
                break;
            case R.id.relaCloseWallpaper:
                // show() is called before setTitle and setContent, so the text is set on a dialog
                // that is already displayed.
                ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                confirmDialog.show();
                confirmDialog.setTitle("关闭视频壁纸");
                confirmDialog.setContent("关闭视频壁纸，桌面将不会有视频特效，是否关闭？");
                break;
            case R.id.relaPowerSave://省电模式开关
                    // Same pattern as sound: the flipped flag is saved and a toast shows the new
                    // state. It is then broadcast under the save_power action with the freshly
                    // read boolean.
                    if (SharedPreferencesUtils.getBooleanDate("video_power_saving")) {
                        imgPowerSave.setImageResource(R.mipmap.bg_switch_uncheck);
                        SharedPreferencesUtils.setBooleanDate("video_power_saving", false);
                        ShowToastUtils.showShort(getActivity(), "已关闭省电模式");
                    } else {
                        imgPowerSave.setImageResource(R.mipmap.bg_switch_check);
                        SharedPreferencesUtils.setBooleanDate("video_power_saving", true);
                        ShowToastUtils.showShort(getActivity(), "已开启省电，动态壁纸暂停");
                    }
                    Intent intent = new Intent();
                    if (WallUtil.isAvilible(getActivity())){
                        intent.setAction("com.dordario.plug");
                    }else {
                        intent.setAction("com.sydera.gimeiwallper");
                    }
                    intent.putExtra("action", "save_power");
                    intent.putExtra("video_power_save", SharedPreferencesUtils.getBooleanDate("video_power_saving"));
                    getActivity().sendBroadcast(intent);
                break;
            case R.id.relaTransTheme:
                // Turning the theme off clears it either by broadcasting CLEAR_TRANS or by calling
                // FloatingVideoService.clearService directly. Turning it on only opens
                // TransThemeListActivity, and the flag is set to true without waiting for a theme
                // to be chosen there.
                if (SharedPreferencesUtils.getBooleanDate("is_show_trans_theme")){
                    imgTransTheme.setImageResource(R.mipmap.bg_switch_uncheck);
                    if (WallUtil.isAvilible(getActivity())){
                        Intent intent1 = new Intent();
                        intent1.setAction("com.dordario.plug.CLEAR_TRANS");
                        getActivity().sendBroadcast(intent1);
                    }else{
                        FloatingVideoService.clearService();
                    }
                    SharedPreferencesUtils.setBooleanDate("is_show_trans_theme", false);
                }else{
                    imgTransTheme.setImageResource(R.mipmap.bg_switch_check);
                    startActivity(new Intent(getActivity(), TransThemeListActivity.class));
                    SharedPreferencesUtils.setBooleanDate("is_show_trans_theme", true);
                }
                break;
            case R.id.lineUser:
                // Only an empty or missing user_token opens the login dialog; when the user is
                // logged in, tapping the header does nothing.
                if (TextUtils.isEmpty(SharedPreferencesUtils.getStringDate("user_token"))){
                    loginDialog = new LoginDialog(getActivity());
                    loginDialog.show();
                }
                break;
            case R.id.relaShare:
                PopWindowManager.getInstance().getPopShare().PopWindowShare(getActivity(), "");
                break;
            case R.id.relaMoreSet: //更多设置
                startActivity(new Intent(getActivity(), MoreSetActivity.class));
                break;
            case R.id.relaFunctionSwitch://功能开关
                startActivity(new Intent(getActivity(), FunctionSwitchActivity.class));
                break;
            case R.id.relaLike:
                // With a token present, the userInfoBean from the last completed getUserInfo
                // response is passed as an extra.
                if (!TextUtils.isEmpty(SharedPreferencesUtils.getStringDate("user_token"))) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("userInfoBean", userInfoBean);
                    intent1.setClass(getActivity(), SetLikeCategoryActivity.class);
                    startActivity(intent1);
                } else {
                    loginDialog = new LoginDialog(getActivity());
                    loginDialog.show();
                }
                break;
            case R.id.relaFeedBack:
                // Feedback is gated on the same user_token check; without a token the login dialog
                // is shown instead.
                if (!TextUtils.isEmpty(SharedPreferencesUtils.getStringDate("user_token"))) {
                    startActivity(new Intent(getActivity(), FeedBackActivity.class));
                } else {
                    loginDialog = new LoginDialog(getActivity());
                    loginDialog.show();
                }
                break;
        }
    }

    private void getUserInfo(){
        // The sign parameter is the MD5 of the timestamp string followed by a fixed suffix. The
        // same timestamp is also sent as time, so the two values can be checked together.
        String time = TimeUtil.getTimestamp(System.currentTimeMillis());
        Map<String, String> param = new HashMap<>();
        param.put("sign", MD5Util.md5(time + "SIGN_SALT_PLACEHOLDER"));
        param.put("time", time);
        param.put("uid", SharedPreferencesUtils.getStringDate("user_id"));
        HttpManager manager = new HttpManager.Builder().setUrl(Constants.URL_USER_INFO).setParames(param).setUserType(HttpManager.UserType.TYPE_OBJECT).setContext(getActivity()).build();
        // The listener is attached before addData is called, and the result is delivered only
        // through these three callbacks.
        manager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String result) {
                LogUtils.i("result_success", result);
                // The parsed bean is only stored here; the header text is filled from
                // SharedPreferences in refreshData, not from this response.
                userInfoBean = GsonManager.getInstance().getGson().fromJson(result, new TypeToken<UserInfoBean>(){}.getType());
            }

            @Override
            public void onFailed(String result) {
                LogUtils.i("result_faile", result);
                ShowToastUtils.showShort(getActivity(), "请求失败");
            }

            @Override
            public void onError() {
                ShowToastUtils.showShort(getActivity(), "网络异常，稍后重试");
            }
        });
        manager.addData();
    }

    private void refreshData(){
        // A non-empty token counts as logged in: the profile is requested, the login prompt is
        // hidden, and the header is filled from the stored user_head, user_id and user_name.
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getStringDate("user_token"))){
            getUserInfo();
            txtLogin.setVisibility(View.GONE);
            lineUserInfo.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions();
            // The same image serves as both the loading placeholder and the error fallback, and
            // circleCrop makes the avatar round after centerCrop.
            options.placeholder(R.mipmap.bg_tx).error(R.mipmap.bg_tx).centerCrop().circleCrop();
            Glide.with(getActivity()).load(SharedPreferencesUtils.getStringDate("user_head")).apply(options).into(imgHead);
            txtId.setText(SharedPreferencesUtils.getStringDate("user_id"));
            txtName.setText(SharedPreferencesUtils.getStringDate("user_name"));
        }else{
            txtLogin.setVisibility(View.VISIBLE);
            lineUserInfo.setVisibility(View.GONE);
            // The logged-out branch resets the avatar explicitly, since an earlier Glide load may
            // have left a user picture in the view.
            imgHead.setImageResource(R.mipmap.bg_tx);
        }
    }

    private void receiveData(){
        // Receives every RxBusExchangeData posted on the shared bus; types other than
        // UPDATE_USER_INFO fall through the switch and are ignored.
        rxBus = RxBus.getDefault().toObservable(RxBusExchangeData.class).subscribe(new Consumer<RxBusExchangeData>() {
            @Override
            public void accept(RxBusExchangeData rxBusExchangeData) throws Exception {
                switch (rxBusExchangeData.getType()){
                    case ExchangeDataTag.UPDATE_USER_INFO://更新登录信息
                        refreshData();
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only these two switches are repainted on resume. Sound and power save are painted once
        // in initData and afterwards only by onClick.
        if (SharedPreferencesUtils.getBooleanDate("is_show_call_video"))
            imgCallVideo.setImageResource(R.mipmap.bg_switch_check);
        else
            imgCallVideo.setImageResource(R.mipmap.bg_switch_uncheck);

        if (SharedPreferencesUtils.getBooleanDate("is_show_trans_theme"))
            imgTransTheme.setImageResource(R.mipmap.bg_switch_check);
        else
            imgTransTheme.setImageResource(R.mipmap.bg_switch_uncheck);
    }

    @Override
    public void onDestroy() {
        // Disposed before super.onDestroy and then nulled, so no bus event reaches refreshData
        // during teardown and a second call skips the dispose.
        if (rxBus != null) {
            rxBus.dispose();
            rxBus = null;
        }
        super.onDestroy();
    }
}
