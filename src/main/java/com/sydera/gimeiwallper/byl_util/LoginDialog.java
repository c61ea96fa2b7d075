/*
 * Offers QQ and WeChat sign-in through the Umeng share SDK, then exchanges the third-party
 * identity for an app account. A click starts authorization and closes this dialog while a
 * separate progress dialog stays up; authListener then fetches the user's profile and calls login,
 * which posts a signed request to the third-party login URL. On success the user id, token, name
 * and avatar go to shared preferences and an UPDATE_USER_INFO event is posted on RxBus. Each
 * failure or cancel path hides the progress dialog.
 */
package com.sydera.gimeiwallper.byl_util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.model_comment.utils_gson.GsonManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManagerListen;
import com.sydera.gimeiwallper.model_comment.utils_http.down.MD5Util;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;
import com.sydera.gimeiwallper.model_comment.utils_rxbus.RxBus;
import com.sydera.gimeiwallper.model_data.about_login.UserData;
import com.sydera.gimeiwallper.model_data.about_rxbus.ExchangeDataTag;
import com.sydera.gimeiwallper.model_data.about_rxbus.RxBusExchangeData;

import java.util.HashMap;
import java.util.Map;

public class LoginDialog extends Dialog implements View.OnClickListener {
    private Activity context;
    /**
     * A separate dialog, so loading can stay visible after this dialog is dismissed.
     */
    private ProgressDialog progressDialog;

    public LoginDialog(Activity context) {
        this(context, R.style.recommend_isntall_style);
        this.context = context;
    }

    public LoginDialog(@NonNull Activity context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog);
        initView();
    }

    private void initView() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        findViewById(R.id.txtQQLogin).setOnClickListener(this);
        findViewById(R.id.txtWxLogin).setOnClickListener(this);
        findViewById(R.id.imgClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgClose:
                dismiss();
                break;
            case R.id.txtQQLogin:
                // Progress is shown only when the app is installed, but the login call runs either
                // way.
                if (UMShareAPI.get(context).isInstall(context, SHARE_MEDIA.QQ)) showLoading();
                ThirdLoginUtil.qqLogin(context, authListener);
                dismiss();
                break;
            case R.id.txtWxLogin:
                if (UMShareAPI.get(context).isInstall(context, SHARE_MEDIA.WEIXIN)) showLoading();
                ThirdLoginUtil.wxLogin(context, authListener);
                dismiss();
                break;
        }
    }

    /**
     * First stage, authorization: on success it asks the SDK for the user's profile, whose map
     * supplies uid, iconurl and name to login.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //授权开始的回调
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            ShowToastUtils.showShort(context, "授权成功");
            UMShareAPI.get(context).getPlatformInfo(context, platform, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {}
                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    String type;
                    if (share_media == SHARE_MEDIA.QQ) {
                        type = "qq";
                    } else {
                        // Any platform other than QQ is sent as wechart.
                        type = "wechart";
                    }
                    login(map.get("uid"), type, map.get("iconurl"), map.get("name"));
                }
                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    LogUtils.i("qq_error","---"+throwable.toString()+throwable.getMessage());
                    hideLoading();
                    ShowToastUtils.showShort(context, "登陆失败");
                }
                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    hideLoading();
                }
            });
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            //授权错误的回调
            hideLoading();
            ShowToastUtils.showShort(context, "授权失败");
        }
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
           //授权取消的回调
            hideLoading();
            ShowToastUtils.showShort(context, "取消授权");
        }
    };

    /**
     * Called only when the chosen app is installed; the message text comes from the is_logging
     * string resource.
     */
    private void showLoading() {
        progressDialog.show();
        progressDialog.setMessage(context.getString(R.string.is_logging));
        progressDialog.setImageViewLoading();
    }

    /**
     * Checked first because the progress dialog is never shown when the chosen app was not
     * installed.
     */
    private void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void login(String third_token, String type, String avatar, String nickname) {
        String time = TimeUtil.getTimestamp(System.currentTimeMillis());
        // Capacity 6 rounds up to 8 buckets with a resize threshold of 6, so the six entries fit
        // without rehashing.
        Map<String, String> map = new HashMap<>(6);
        // sign is the MD5 of the timestamp followed by a fixed suffix, and the same time string is
        // sent as time.
        map.put("sign", MD5Util.md5(time + "_SIGN_SALT_PLACEHOLDER"));
        map.put("time", time);
        map.put("third_token", third_token);
        map.put("type", type);
        map.put("avatar", avatar);
        map.put("nickname", nickname);
        HttpManager manager = new HttpManager.Builder().setUrl(Constants.URL_THIRD_LOGIN)
                .setParames(map).setUserType(HttpManager.UserType.TYPE_OBJECT).setContext(context).build();
        manager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String success) {
                hideLoading();
                LogUtils.i("result_succees", "login succeeded");
                // The response body is parsed as UserData; its uid, token and nested user_info
                // fields fill the four preferences that ConfirmDialog clears on logout.
                UserData userData = GsonManager.getInstance().getGson().
                        fromJson(success, new TypeToken<UserData>() {
                        }.getType());
                SharedPreferencesUtils.setStringDate("user_id", userData.uid);
                SharedPreferencesUtils.setStringDate("user_token", userData.token);
                SharedPreferencesUtils.setStringDate("user_name", userData.user_info.nickname);
                SharedPreferencesUtils.setStringDate("user_head", userData.user_info.avatar);
                // The same event ConfirmDialog posts on logout, here sent with an empty payload.
                RxBus.getDefault().post(new RxBusExchangeData(ExchangeDataTag.UPDATE_USER_INFO,""));
                ShowToastUtils.showShort(context,"登录成功");
            }

            @Override
            public void onFailed(String failes) {
                hideLoading();
                LogUtils.i("result_faile", failes);
                // Server-side failure and network error get different toasts; both hide the
                // progress dialog first.
                Toast.makeText(context, "登陆失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError() {
                hideLoading();
                Toast.makeText(context, "网络异常，稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
        manager.addData();
    }

}
