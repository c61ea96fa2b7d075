/**
 * Stand-in for UMeng share's UMShareAPI (sign-in through QQ/WeChat; no platform is reached here).
 * isInstall asks the device whether the platform's client app is installed; sign-in hands back a
 * plain stand-in account, derived from the platform, through the listener on the main thread.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.getClientPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_GET_PROFILE, listener);
    }

    /** Nothing waits for an activity result here: every answer is posted directly. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        listener.onStart(platform);
        String id = platform.name().toLowerCase(Locale.US) + "_standin_user";
        final Map<String, String> account = new HashMap<>();
        account.put("uid", id);
        account.put("openid", id);
        account.put("unionid", id);
        account.put("name", platform.getUserName());
        account.put("iconurl", "");
        account.put("gender", "男");
        account.put("city", "");
        account.put("country", "");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, action, account);
            }
        });
    }
}
