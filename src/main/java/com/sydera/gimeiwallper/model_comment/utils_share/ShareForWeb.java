/*
 * Shares a link card to one Umeng platform. The constructor records the activity, platform and
 * URL, and chained setters add a callback, title, description and an optional thumbnail. share()
 * wraps these in a UMWeb and passes it to a new ShareAction. Title and description default to
 * empty strings, and the thumbnail is left off when setThumb was never called.
 */
package com.sydera.gimeiwallper.model_comment.utils_share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

/**
 * 分享链接帮助类
 */
public class ShareForWeb {
    private Activity activity;//Activity
    private SHARE_MEDIA shareMedia;//平台
    private UMShareListener callback;//回调监听
    private String url;//分享链接地址
    private String title = "";
    private String description = "";
    /**
     * Stays null unless setThumb succeeds; share() checks for null before attaching it to the
     * UMWeb.
     */
    private UMImage image;

    /**
     * @param activity
     * @param type     平台
     * @param url      分享的链接地址
     */
    public ShareForWeb(Activity activity, SHARE_MEDIA type, @NonNull String url) {
        this.activity = activity;
        shareMedia = type;
        this.url = url;
    }

    /**
     * 回调监听
     *
     * @param callback
     * @return
     */
    public ShareForWeb setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 设置分享链接的标题
     *
     * @param title 可以为空
     * @return
     */
    public ShareForWeb setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * 设置链接描述
     *
     * @param description 可以为空
     * @return
     */
    public ShareForWeb setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * 设置缩略图
     *
     * @param o 可以为空
     * @return
     */
    public ShareForWeb setThumb(Object o) {
        // Uses the same type dispatch as the image share: resource id, String, File, Bitmap or
        // byte array. Anything else, null included, throws RuntimeException and leaves any earlier
        // thumbnail in place.
        if (o instanceof Integer) {
            image = new UMImage(activity, (Integer) o);
        } else if (o instanceof String) {
            image = new UMImage(activity, (String) o);
        } else if (o instanceof File) {
            image = new UMImage(activity, (File) o);
        } else if (o instanceof Bitmap) {
            image = new UMImage(activity, (Bitmap) o);
        } else if (o instanceof byte[]) {
            image = new UMImage(activity, (byte[]) o);
        } else throw new RuntimeException("传入的图片参数格式有误！");
        image.compressStyle= UMImage.CompressStyle.SCALE;
        image.compressFormat= Bitmap.CompressFormat.PNG;
        return this;
    }

    /**
     * 分享
     */
    public void share() {
        // The URL is checked here, not in the constructor, so a null URL fails only when sharing,
        // before any UMWeb or ShareAction is built.
        if (url == null) throw new RuntimeException("网络链接为空");
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(description);
        if (image != null) web.setThumb(image);
        // Both branches send only the UMWeb media; the callback is attached only when one was set.
        if (callback == null) {
            new ShareAction(activity).setPlatform(shareMedia)
                    .withMedia(web)
                    .share();
        } else {
            new ShareAction(activity).setPlatform(shareMedia)
                    .withMedia(web)
                    .setCallback(callback)
                    .share();
        }

    }
}
