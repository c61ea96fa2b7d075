/*
 * Reports a counting event to the server. It signs the current timestamp, adds the event type, the
 * stored user id and the video id, and posts them through HttpManager to Constants.URL_COUNT.
 * Nothing is returned to the caller; the listener logs success and shows a short toast on failure
 * or network error.
 */
package com.sydera.gimeiwallper;

import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.byl_util.ShowToastUtils;
import com.sydera.gimeiwallper.byl_util.TimeUtil;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManagerListen;
import com.sydera.gimeiwallper.model_comment.utils_http.down.MD5Util;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class CountMannager {
    public static void submitCount(String type, String vid) {
        String timeStamp = TimeUtil.getTimestamp(System.currentTimeMillis());
        Map<String, String> parames = new HashMap<>();
        // sign and time are both built from the same timeStamp value; sign is the MD5 of it joined
        // with a fixed suffix.
        parames.put("sign", MD5Util.md5(timeStamp + "YOUR_SIGN_SALT"));
        parames.put("time", timeStamp);
        parames.put("type", type);
        parames.put("uid", SharedPreferencesUtils.getStringDate("user_id"));
        parames.put("vid", vid);
        HttpManager httpManager = new HttpManager.Builder().setUrl(Constants.URL_COUNT)
                .setParames(parames).setUserType(HttpManager.UserType.TYPE_OBJECT).
                        setContext(VqsApplication.context).build();
        HttpManagerListen managerListen = new HttpManagerListen() {
            @Override
            public void onSucceed(String request) {
                LogUtils.i("result_succees", request);
            }


            @Override
            public void onFailed(String reason) {
                LogUtils.i("result_faile", reason);
                ShowToastUtils.showShort(VqsApplication.context, "请求失败");
            }

            @Override
            public void onError() {
                ShowToastUtils.showShort(VqsApplication.context, "网络异常，稍后重试");
            }
        };
        // The listener is attached before addData sends the request, so the result of the call
        // reaches it.
        httpManager.setListener(managerListen);
        httpManager.addData();
    }
}
