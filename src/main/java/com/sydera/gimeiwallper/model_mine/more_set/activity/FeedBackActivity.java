/*
 * Collects feedback text and a contact entry, checks both, and posts them with device and app
 * details to the feedback URL through HttpManager. onClick checks the content first and the
 * contact second, and shows a toast for the first empty field. Only when both are filled does it
 * show the loading indicator and call submitFeedBack. Each of the three listener callbacks hides
 * that indicator again, and only success closes the screen.
 */
package com.sydera.gimeiwallper.model_mine.more_set.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFullActivity;
import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.byl_util.AndroidUtil;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.byl_util.ShowToastUtils;
import com.sydera.gimeiwallper.byl_util.TimeUtil;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManagerListen;
import com.sydera.gimeiwallper.model_comment.utils_http.down.MD5Util;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends BaseFullActivity implements View.OnClickListener {

    private TextView txtTitle;
    private EditText editFeedBack, editPhone;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_feed_back);
    }

    @Override
    public void initView() {
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        editFeedBack = (EditText) findViewById(R.id.editFeedBack);
        editPhone = (EditText) findViewById(R.id.editPhone);

        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
    }

    @Override
    public void initData() {
        txtTitle.setText("意见反馈");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.btnSubmit:
                // Both inputs are trimmed, so input made only of spaces counts as empty and is
                // rejected below.
                String content = editFeedBack.getText().toString().trim();
                String phone = editPhone.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ShowToastUtils.showShort(FeedBackActivity.this, "请输入反馈意见");
                } else if (TextUtils.isEmpty(phone)) {
                    ShowToastUtils.showShort(FeedBackActivity.this, "请输入联系方式");
                } else {
                    // Loading is shown before the request starts; every callback set in
                    // submitFeedBack hides it again.
                    showLoading();
                    submitFeedBack(content, phone);
                }
                break;


            default:
                break;
        }
    }

    private void submitFeedBack(String content, String phone) {
        // The sign parameter is the MD5 of this timestamp string followed by a fixed salt. Time
        // and sign are therefore built from the same value and must be sent together.
        String time = TimeUtil.getTimestamp(System.currentTimeMillis());
        Map<String, String> param = new HashMap<String, String>();
        param.put("sign", MD5Util.md5(time + "YOUR_SIGN_SALT"));
        param.put("time", time);
        param.put("content", content);
        // uid is read from the stored "user_id" preference at submit time, along with the device
        // model and app version name.
        param.put("uid", SharedPreferencesUtils.getStringDate("user_id"));
        param.put("phone_model", AndroidUtil.getSystemModel());
        param.put("version", AndroidUtil.getVersionName(FeedBackActivity.this));
        param.put("contact", phone);

        HttpManager manager = new HttpManager.Builder()
                .setUrl(Constants.URL_FEEDBACK)
                .setParames(param)
                .setUserType(HttpManager.UserType.TYPE_OBJECT)
                .setContext(this).build();
        // On success a toast is shown and the screen finishes. On failure or error the screen
        // stays open with its input filled in, so the user can submit again.
        manager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String request) {
                hideLoading();
                LogUtils.i("result_succees", request);
                ShowToastUtils.showShort(FeedBackActivity.this, "提交成功");
                finish();
            }

            @Override
            public void onFailed(String reason) {
                hideLoading();
                LogUtils.i("result_faile", reason);
                ShowToastUtils.showShort(FeedBackActivity.this, "请求失败");
            }

            @Override
            public void onError() {
                hideLoading();
                ShowToastUtils.showShort(FeedBackActivity.this, "网络异常，稍后重试");
            }
        });
        // The listener is attached before addData starts the request built above.
        manager.addData();
    }

}
