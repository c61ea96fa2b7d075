/*
 * Shows a bottom share sheet with a QQ button and a WeChat button. A tap asks the server for share
 * content and hands it to the Umeng share SDK. PopWindowShare must run first, because it stores
 * the activity and popup that getShareInfo and its callback use. A successful response closes the
 * sheet, records a count, sets a fixed title and calls share for the chosen platform. Failed
 * requests are only logged. Share results come back through mUmShareListener as short toasts.
 */
package com.sydera.gimeiwallper.model_recomment.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.sydera.gimeiwallper.CountMannager;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.VqsApplication;
import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.byl_util.AndroidUtil;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.byl_util.ShowToastUtils;
import com.sydera.gimeiwallper.byl_util.TimeUtil;
import com.sydera.gimeiwallper.model_comment.utils_gson.GsonManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManagerListen;
import com.sydera.gimeiwallper.model_comment.utils_http.down.MD5Util;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;
import com.sydera.gimeiwallper.model_comment.utils_screen.ScreenUtils;
import com.sydera.gimeiwallper.model_data.share.ShareInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 分享
 * </p>
 */

public class PopShare {
    private PopupWindow mPopupWindow;
    /**
     * One listener serves every share call. Each outcome shows a toast on the application context,
     * and errors also log the throwable's message when one is given.
     */
    UMShareListener mUmShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

            ShowToastUtils.showShort(VqsApplication.context, "分享成功");

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ShowToastUtils.showShort(VqsApplication.context, "分享失败");
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ShowToastUtils.showShort(VqsApplication.context, "取消分享");
        }
    };
    private Activity activity;

    /**
     * @param activity
     * @param videoId  分享的视频id,如果为空分享的是应用
     */
    public void PopWindowShare(final Activity activity, final String videoId) {
        this.activity = activity;
        View mPopView = LayoutInflater.from(activity).inflate(R.layout.pop_share, null);
        ImageView imgWx = mPopView.findViewById(R.id.imgWx);
        ImageView imgQQ = mPopView.findViewById(R.id.imgQQ);
        imgQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or null videoId marks an app share, sent as type "app"; otherwise the
                // video is shared as type "video". This button sends the method "qq", and the
                // other button sends "wx".
                if (TextUtils.isEmpty(videoId)) {
                    getShareInfo(videoId, "app", "qq");
                } else {
                    getShareInfo(videoId, "video", "qq");
                }
            }
        });
        imgWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(videoId)) {
                    getShareInfo(videoId, "app", "wx");
                } else {
                    getShareInfo(videoId, "video", "wx");
                }
            }
        });
        // The sheet is full width and a quarter of the screen height, for example 1920 / 4 = 480
        // px tall.
        mPopupWindow = new PopupWindow(mPopView, ScreenUtils.getScreenWidth(activity), ScreenUtils.getScreenHeight(activity) / 4);
        // 显示窗口的背景
        ColorDrawable cd = new ColorDrawable(0x181B20);
        mPopupWindow.setBackgroundDrawable(cd);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        mPopupWindow.showAtLocation(mPopView, Gravity.BOTTOM, 0, 0);
        // Dims the activity while the sheet is up; the dismiss handler below sets the alpha back
        // to 1.
        AndroidUtil.setBackgroundAlpha(activity, 0.95f);
        mPopupWindow.update();
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AndroidUtil.setBackgroundAlpha(activity, 1f);
            }
        });
    }

    //获取分享信息
    private void getShareInfo(final String videoId, String type, final String shareType) {
        // The sign is the MD5 of this timestamp joined with a fixed suffix, so "time" and "sign"
        // must come from this same value.
        String time = TimeUtil.getTimestamp(System.currentTimeMillis());
        Map<String, String> param = new HashMap<>();
        param.put("sign", MD5Util.md5(time + "_SIGN_KEY_PLACEHOLDER"));
        param.put("time", time);
        // uid is read from stored preferences. vid is empty for an app share.
        param.put("uid", SharedPreferencesUtils.getStringDate("user_id"));
        param.put("vid", videoId);
        param.put("type", type);
        param.put("method", shareType);
        HttpManager manager = new HttpManager.Builder()
                .setParames(param)
                .setUrl(Constants.URL_SHARE)
                .setUserType(HttpManager.UserType.TYPE_OBJECT)
                .setContext(activity)
                .build();
        manager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String request) {
                LogUtils.i("result_succees", request);
                // Closes the sheet before sharing, which also triggers the dismiss handler that
                // restores the activity's alpha.
                mPopupWindow.dismiss();
                CountMannager.submitCount("3", videoId);
                // The response is parsed with the shared Gson instance. Its title is then replaced
                // by one of two fixed titles, chosen the same way as the type, by whether videoId
                // is empty.
                ShareInfo shareInfo = GsonManager.getInstance().getGson()
                        .fromJson(request, new TypeToken<ShareInfo>() {
                        }.getType());
                if (TextUtils.isEmpty(videoId)) {
                    shareInfo.title = "极美动态桌面";
                } else {
                    shareInfo.title = "我分享了一个超美的视频给你";
                }
                // Only "qq" selects QQ; any other method value, here "wx", shares to WeChat.
                if (shareType.equals("qq")) {
                    share(activity, shareInfo, SHARE_MEDIA.QQ);
                } else {
                    share(activity, shareInfo, SHARE_MEDIA.WEIXIN);
                }
            }

            @Override
            public void onFailed(String reason) {
                // Failures and errors are only logged. The sheet stays open and no toast is shown.
                LogUtils.i("result_succees", reason);
            }

            @Override
            public void onError() {
                LogUtils.i("result_succees", "请求错误");
            }
        });
        manager.addData();
    }

    private void share(Activity context, ShareInfo share, SHARE_MEDIA platform) {
        // The web card takes its url, title, image and description from the response. The
        // description is also sent as the share's plain text.
        UMWeb web = new UMWeb(share.url);
        web.setTitle(share.title);//标题
        web.setThumb(new UMImage(context, share.img));  //缩略图
        web.setDescription(share.comment);//描述
        // Any exception while building or starting the share is printed and not rethrown.
        try {


            ShareAction action = new ShareAction(context);
            action.setPlatform(platform);
            action.withText(share.comment);
            action.withMedia(web);
            action.setCallback(mUmShareListener);
            action.share();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
