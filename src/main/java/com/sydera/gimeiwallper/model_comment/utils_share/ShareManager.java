package com.sydera.gimeiwallper.model_comment.utils_share;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 统一管理分享帮助类
 */
public class ShareManager {
    /**
     * One instance per process, keeping the Activity from the first getInstance call.
     */
    private static ShareManager manager;
    private Activity activity;
    private SHARE_MEDIA shareMedia;


    private ShareManager(Activity Activity) {
        activity = Activity;
    }

    /**
     * Later calls ignore their activity argument and return the instance bound to the first
     * Activity.
     */
    public static ShareManager getInstance(Activity activity) {
        if (manager == null) {
            synchronized (ShareManager.class) {
                if (manager == null)
                    manager = new ShareManager(activity);
            }
        }
        return manager;
    }

    /**
     * 设置分享平台
     *
     * @param mediaType 可以为空
     */
    public ShareManager shareType(SHARE_MEDIA mediaType) {
        // Each builder copies the platform current at its creation, so call shareType before
        // shareText, shareImage or shareWeb. null is passed on unchanged.
        shareMedia = mediaType;
        return this;
    }

    /**
     * 分享文本
     *
     * @param text 文本内容
     */
    public ShareForText shareText(String text) {
        return new ShareForText(activity, shareMedia, text);
    }

    /**
     * 分享图片
     *
     * @param s
     * @return
     */
    public ShareForImage shareImage(Object s) {
        return new ShareForImage(activity, shareMedia, s);
    }

    /**
     * 分享网页
     *
     * @param url 网页链接
     * @return
     */
    public ShareForWeb shareWeb(String url) {
        return new ShareForWeb(activity, shareMedia, url);
    }
}
