/*
 * Shares a link card to one social platform through the Umeng share SDK. share builds a web card
 * from ShareInfo's url, title, image and comment, and attaches it, together with the comment as
 * text, to a ShareAction for the chosen platform. The outcome goes to one static listener, which
 * shows a toast for success, failure or cancel.
 */
package com.sydera.gimeiwallper.byl_util;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.sydera.gimeiwallper.VqsApplication;
import com.sydera.gimeiwallper.model_data.share.ShareInfo;

public class ShareUtil {

    public static void share(Activity context, ShareInfo share, SHARE_MEDIA shareMedia) {
        UMWeb umWeb = new UMWeb(share.url);
        umWeb.setTitle(share.title);
        umWeb.setThumb(new UMImage(context, share.img));
        umWeb.setDescription(share.comment);

        // Any exception raised while building or sending the action is printed and dropped, so the
        // caller gets no signal and no toast appears.
        try {
            ShareAction shareAction = new ShareAction(context);
            shareAction.setPlatform(shareMedia);
            shareAction.withText(share.comment);
            shareAction.withMedia(umWeb);
            shareAction.setCallback(mUmShareListener);
            shareAction.share();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The toasts use the application context from VqsApplication, not the sharing activity.
     */
    public static UMShareListener mUmShareListener = new UMShareListener() {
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
}
