/*
 * Treats a user as logged in whenever the user id stored through SharePreferenceManager is any
 * value other than zero.
 */
package com.sydera.gimeiwallper.model_comment.utils_account;

import android.content.Context;

import com.sydera.gimeiwallper.model_comment.utils_share_preference.SharePreferenceManager;

public class AccountUtils {

    //判断用户是否登录
    public static boolean checkIsLogin(Context context){
        return SharePreferenceManager.getInstance(context).getUserId()  != 0;
    }
}
