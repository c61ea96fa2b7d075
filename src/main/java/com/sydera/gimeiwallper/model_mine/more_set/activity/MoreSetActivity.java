/*
 * A settings screen that shows the cache size, the app version and, when a user token is stored, a
 * logout button. Cache cleaning clears the cache and then measures it again to refresh the label.
 * The version row shows loading and runs updateVersion. That method posts a signed timestamp to
 * the update URL, parses the reply into VersionData, and opens an update dialog only when the
 * server's version code is higher than the installed one. The logout and agreement rows open a
 * confirmation dialog and the user protocol screen.
 */
package com.sydera.gimeiwallper.model_mine.more_set.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFullActivity;
import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.byl_util.AndroidUtil;
import com.sydera.gimeiwallper.byl_util.ConfirmDialog;
import com.sydera.gimeiwallper.byl_util.DataCleanManager;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.byl_util.ShowToastUtils;
import com.sydera.gimeiwallper.byl_util.TimeUtil;
import com.sydera.gimeiwallper.byl_util.UpdateProgressDialog;
import com.sydera.gimeiwallper.model_comment.utils_gson.GsonManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManagerListen;
import com.sydera.gimeiwallper.model_comment.utils_http.down.MD5Util;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;
import com.sydera.gimeiwallper.model_data.about_version.VersionData;

import java.util.HashMap;
import java.util.Map;

public class MoreSetActivity extends BaseFullActivity implements View.OnClickListener {

    /**
     * btnExitLogin is a TextView used as a button; its visibility depends on the stored token.
     */
    private TextView txtTitle, txtVersion, btnExitLogin, txtCacheSize;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_more_set);
    }

    @Override
    public void initView() {
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtVersion = (TextView) findViewById(R.id.txtVersion);
        btnExitLogin = (TextView) findViewById(R.id.btnExitLogin);
        txtCacheSize = (TextView) findViewById(R.id.txtCacheSize);

        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.relaCacheClean).setOnClickListener(this);
        findViewById(R.id.relaThemeDisappear).setOnClickListener(this);
        findViewById(R.id.relaPraise).setOnClickListener(this);
        findViewById(R.id.relaUserAgreement).setOnClickListener(this);
        findViewById(R.id.relaVersionUpgrade).setOnClickListener(this);
        btnExitLogin.setOnClickListener(this);
    }

    @Override
    public void initData() {
        txtTitle.setText("更多");

        // The cache size label is computed here and again after each cleaning.
        txtCacheSize.setText(DataCleanManager.getTotalCacheSize(MoreSetActivity.this));
        txtVersion.setText("V" + AndroidUtil.getVersionName(this));

        // TextUtils.isEmpty treats both null and an empty string as empty, so the logout button is
        // visible only when a token is stored.
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getStringDate("user_token"))) {
            btnExitLogin.setVisibility(View.VISIBLE);
        } else {
            btnExitLogin.setVisibility(View.GONE);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.relaCacheClean:
                // The size is cleared first and then read again, so the label shows what remains
                // after cleanup.
                DataCleanManager.clearAllCache(MoreSetActivity.this);
                ShowToastUtils.showShort(MoreSetActivity.this, "清理完成");
                txtCacheSize.setText(DataCleanManager.getTotalCacheSize(MoreSetActivity.this));
                break;
            case R.id.btnExitLogin:
                final ConfirmDialog confirmDialog = new ConfirmDialog(MoreSetActivity.this);
                confirmDialog.show();
                confirmDialog.setTitle("退出登录");
                confirmDialog.setContent("是否确定退出当前账号？");
                break;
            case R.id.relaVersionUpgrade:
                // Whichever updateVersion callback fires hides this loading indicator.
                showLoading();
                updateVersion();
                break;
            case R.id.relaUserAgreement:
                startActivity(new Intent(MoreSetActivity.this, UserProtocolActivity.class));
                break;
            default:
                break;
        }
    }


    private void updateVersion() {
        String time = TimeUtil.getTimestamp(System.currentTimeMillis());
        Map<String, String> param = new HashMap<String, String>();
        // Uses the same signing as the feedback request: the MD5 of the timestamp followed by a
        // fixed salt, sent together with that timestamp.
        param.put("sign", MD5Util.md5(time + "YOUR_SIGN_SALT"));
        param.put("time", time);
        HttpManager manager = new HttpManager.Builder()
                .setUrl(Constants.URL_UPDATE_VERSION)
                .setParames(param)
                .setUserType(HttpManager.UserType.TYPE_OBJECT)
                .setContext(this).build();
        manager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String request) {
                hideLoading();
                LogUtils.i("result_succees", request);
                // The reply is parsed into VersionData with the shared Gson from GsonManager.
                VersionData versionData = GsonManager.getInstance().getGson().fromJson(request, new TypeToken<VersionData>() {
                }.getType());
                // The comparison is strictly greater. For example, a server value of 12 against an
                // installed 12 reports up to date, while a server value of 13 opens the dialog.
                if (versionData.version_code > AndroidUtil.getVersionCode(MoreSetActivity.this, getPackageName())) {
                    // The dialog is centered, and setCancelable(false) stops the back key or an
                    // outside touch from closing it. Its data is set after show().
                    UpdateProgressDialog progressDialog = new UpdateProgressDialog(MoreSetActivity.this, R.style.recommend_isntall_style);
                    progressDialog.getWindow().setGravity(Gravity.CENTER);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    progressDialog.setData(versionData);
                } else {
                    // Equal or lower server codes end here with an "already latest" toast and no
                    // dialog.
                    ShowToastUtils.showShort(MoreSetActivity.this, "已是最新版本");
                }
            }

            @Override
            public void onFailed(String reason) {
                hideLoading();
                LogUtils.i("result_faile", reason);
                ShowToastUtils.showShort(MoreSetActivity.this, "请求失败");
            }

            @Override
            public void onError() {
                hideLoading();
                ShowToastUtils.showShort(MoreSetActivity.this, "网络异常，稍后重试");
            }
        });

        // Starts the request after the listener is attached; the loading shown in onClick stays up
        // until a callback runs.
        manager.addData();
    }
}
