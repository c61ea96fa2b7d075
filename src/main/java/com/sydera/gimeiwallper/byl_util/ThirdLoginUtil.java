/*
 * Starts QQ or WeChat OAuth login through the Umeng SDK. Each method first checks that the
 * platform's app is installed. If it is not, the method shows a toast and returns without calling
 * the listener. Otherwise the caller's listener is handed to doOauthVerify, which delivers the
 * result.
 */
package com.sydera.gimeiwallper.byl_util;

import android.app.Activity;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.sydera.gimeiwallper.R;

/**
 * 类说明： 第三方登录
 */
public class ThirdLoginUtil {

    /**
     * Overwritten by each login call with the latest activity.
     */
    private static Activity context;

    public static void qqLogin(Activity activity, UMAuthListener umAuthListener){
        context = activity;
        if (!UMShareAPI.get(context).isInstall(context, (SHARE_MEDIA.QQ))){
            ShowToastUtils.showShort(context,context.getString(R.string.txt_install_qq));
            return;
        }
        UMShareAPI.get(context).doOauthVerify(context, SHARE_MEDIA.QQ, umAuthListener);
    }

    public static void wxLogin(Activity activity,UMAuthListener umAuthListener){
        context = activity;
        if (!UMShareAPI.get(context).isInstall(context, (SHARE_MEDIA.WEIXIN))){
            ShowToastUtils.showShort(context,context.getString(R.string.txt_install_wx));
            return;
        }
        UMShareAPI.get(context).doOauthVerify(context, SHARE_MEDIA.WEIXIN, umAuthListener);
    }
}
