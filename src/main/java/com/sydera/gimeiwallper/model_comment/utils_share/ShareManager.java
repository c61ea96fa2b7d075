package com.sydera.gimeiwallper.model_comment.utils_share;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;

/**
 * 统一管理分享帮助类
 */
public class ShareManager {
    /**
     * One instance per process; it shares from the Activity of the latest getInstance call and
     * holds it weakly, so a finished Activity is not kept.
     */
    private static ShareManager manager;
    private WeakReference<Activity> activity;
    private SHARE_MEDIA shareMedia;


    private ShareManager(Activity Activity) {
        activity = new WeakReference<>(Activity);
    }

    /**
     * Later calls return the same instance, bound to their own activity.
     */
    public static ShareManager getInstance(Activity activity) {
        if (manager == null) {
            synchronized (ShareManager.class) {
                if (manager == null)
                    manager = new ShareManager(activity);
            }
        }
        manager.activity = new WeakReference<>(activity);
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
        return new ShareForText(activity.get(), shareMedia, text);
    }

    /**
     * 分享图片
     *
     * @param s
     * @return
     */
    public ShareForImage shareImage(Object s) {
        return new ShareForImage(activity.get(), shareMedia, s);
    }

    /**
     * 分享网页
     *
     * @param url 网页链接
     * @return
     */
    public ShareForWeb shareWeb(String url) {
        return new ShareForWeb(activity.get(), shareMedia, url);
    }
}
