/*
 * Stores and reads the logged-in user's profile in the private SharedPreferences file "userInfo"
 * through one lazily created shared instance. saveUser copies six UserData fields into separate
 * keys, each written with its own apply(). The getters read them back with defaults of 0 for
 * numbers and an empty string for text, so a user never saved reads as id 0 with an empty name.
 */
package com.sydera.gimeiwallper.model_comment.utils_share_preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydera.gimeiwallper.model_data.about_login.UserData;

/**
 * Share存储管理
 */
public class SharePreferenceManager {

    /**
     * Declared volatile so the double-checked locking in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile SharePreferenceManager manager;
    private SharedPreferences preferences;

    public SharePreferenceManager(Context context) {
        preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context opens the preferences; later contexts are ignored and the
     * same instance is returned.
     */
    public static SharePreferenceManager getInstance(Context context) {
        if (manager == null) {
            synchronized (SharePreferenceManager.class){
                if (manager == null){
                    if (manager == null) {
                        manager = new SharePreferenceManager(context);
                    }
                }
            }
        }
        return manager;
    }


    /**
     * 获取用户的id
     *
     * @return
     */
    public int getUserId() {
        return getInt("userId");
    }

    private int getInt(String key) {
        // Missing keys read as 0, so getUserId, getUserGender and getUserLoginNum return 0 before
        // saveUser has run.
        return preferences.getInt(key, 0);
    }

    /**
     * 获取显示的用户名
     *
     * @return
     */
    public String getUserName() {
        return getString("userName");
    }

    private String getString(String key) {
        // Missing text keys read as an empty string rather than null.
        return preferences.getString(key, "");
    }

    /**
     * 获取头像
     *
     * @return
     */
    public String getUserIcon() {
        return getString("userIcon");
    }

    /**
     * 获取地址
     *
     * @return
     */
    public String getUserAddress() {
        return getString("userAddress");
    }

    /**
     * 获取用户性别
     *
     * @return
     */
    public int getUserGender() {
        return getInt("userGender");
    }

    /**
     * 获取用户登录次数
     *
     * @return
     */
    public int getUserLoginNum() {
        return getInt("userLoginNum");
    }

    /**
     * 保存用户信息
     *
     * @param userData
     */
    public void saveUser(UserData userData) {
        // Each field goes through its own edit and apply(), so the six values are not stored as
        // one atomic change; apply() updates memory at once and writes to disk asynchronously.
        saveUserId(userData.getId());
        saveUserName(userData.getNickname());
        saveUserIcon(userData.getThumb());
        saveUserGender(userData.getGender());
        saveUserAddress(userData.getAddress());
        saveUserloginNum(userData.getLogin_num());
    }

    private void saveUserId(int userId) {
        saveInt("userId", userId);
    }

    private void saveUserName(String userName) {
        saveString("userName", userName);
    }

    private void saveUserIcon(String userIcon) {
        saveString("userIcon", userIcon);
    }

    private void saveUserGender(int gender) {
        saveInt("userGender", gender);
    }

    private void saveUserAddress(String userAddress) {
        saveString("userAddress", userAddress);
    }

    private void saveUserloginNum(int userLoginNum) {
        saveInt("userLoginNum", userLoginNum);
    }


    private void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private void saveString(String key, String vaule) {
        preferences.edit().putString(key, vaule).apply();
    }
}
