/*
 * Shares plain text to one Umeng platform. The constructor fixes the activity, platform and text,
 * setCallback optionally adds a listener, and share() builds a new ShareAction from them.
 */
package com.sydera.gimeiwallper.model_comment.utils_share;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 文本分享类
 */
public class ShareForText {
    //activity对象
    private Activity activity;
    //平台对象
    private SHARE_MEDIA shareMedia;
    //回调监听
    private UMShareListener callback;
    //文本内容
    private String text;

    public ShareForText(Activity activity, SHARE_MEDIA shareMedia, String text) {
        this.activity = activity;
        this.shareMedia = shareMedia;
        this.text = text;
    }

    /**
     * 回调监听
     *
     * @param callback
     * @return
     */
    public ShareForText setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }


    //分享
    public void share() {
        // The listener is attached only when one was set; otherwise the ShareAction runs with no
        // callback at all.
        if (callback == null) {
            new ShareAction(activity).setPlatform(shareMedia)
                    .withText(text)
                    .share();
        } else {
            new ShareAction(activity).setPlatform(shareMedia)
                    .withText(text)
                    .setCallback(callback)
                    .share();
        }


    }

}
