/*
 * Builds a single image share for the Umeng ShareAction API. The constructor turns the image
 * argument into a UMImage right away. Chained setters optionally add a callback and descriptive
 * text, which defaults to an empty string. share() then passes the platform, text and image to a
 * new ShareAction.
 */
package com.sydera.gimeiwallper.model_comment.utils_share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

/**
 *图片分享帮助类
 */
public class ShareForImage {
    private Activity activity;
    private SHARE_MEDIA shareMedia;
    private UMShareListener callback;
    private UMImage image;
    private String text = "";

    /**
     * Accepts a drawable resource id, a String, a File, a Bitmap or a byte array. Any other type,
     * null included since null fails every instanceof, throws RuntimeException after activity and
     * platform are already set.
     */
    public ShareForImage(Activity activity, SHARE_MEDIA mediaType, Object orImage) {
        this.activity = activity;
        shareMedia = mediaType;
        if (orImage instanceof Integer) {
            image = new UMImage(activity, (Integer) orImage);
        } else if (orImage instanceof String) {
            image = new UMImage(activity, (String) orImage);
        } else if (orImage instanceof File) {
            image = new UMImage(activity, (File) orImage);
        } else if (orImage instanceof Bitmap) {
            image = new UMImage(activity, (Bitmap) orImage);
        } else if (orImage instanceof byte[]) {
            image = new UMImage(activity, (byte[]) orImage);
        } else throw new RuntimeException("传入的图片参数格式有误！");
        // The image serves as its own thumbnail, so both come from one source, scaled and encoded
        // as PNG by the two settings below.
        image.setThumb(image);//缩略图
        image.compressStyle= UMImage.CompressStyle.SCALE;
        image.compressFormat= Bitmap.CompressFormat.PNG;
    }

    /**
     * 回调监听
     *
     * @param callback
     * @return
     */
    public ShareForImage setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }


    /**
     * 设置图片标题描述
     *
     * @param shareTitle 可以为空
     * @return
     */
    public ShareForImage setText(String shareTitle) {
        text = shareTitle;
        return this;
    }

    /**
     * With no callback set, setCallback is skipped entirely. Each call builds a fresh ShareAction
     * from the stored fields, so share() can be repeated.
     */
    public void share() {
        if (callback == null) {
            new ShareAction(activity).setPlatform(shareMedia)
                    .withText(text)
                    .withMedia(image)
                    .share();
        } else {
            new ShareAction(activity).setPlatform(shareMedia)
                    .withText(text)
                    .withMedia(image)
                    .setCallback(callback)
                    .share();
        }


    }

}
