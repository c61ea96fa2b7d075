/*
 * Sets up process-wide state once at start: it keeps the application Context in a static field,
 * initializes the SharedPreferences helper, configures analytics and sharing, and then initializes
 * the ad manager.
 */
package com.sydera.gimeiwallper;

import android.app.Application;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.config.TTAdManagerHolder;

public class VqsApplication extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Static application context for code that has no Activity, such as CountMannager and the
        // Glide cleanup in MainActivity; it is null until onCreate runs.
        context = getApplicationContext();
        SharedPreferencesUtils.initSharedPreferences(this);
        initUmen();
        TTAdManagerHolder.init(context);
    }

    private void initUmen() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "", UMConfigure.DEVICE_TYPE_PHONE, "");
        /**
         * 设置组件化的Log开关
         * 参数: boolean 默认为false，如需查看LOG设置为true
         */
        UMConfigure.setLogEnabled(true);
        Config.DEBUG = true;

        UMShareAPI.get(this);
        //友盟数据统计
        MobclickAgent.setDebugMode(true);//正式版时候需要删除此行代码
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }


}
