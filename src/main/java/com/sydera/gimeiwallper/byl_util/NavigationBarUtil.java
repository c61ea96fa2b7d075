/*
 * Reads the framework's config_showNavigationBar boolean to tell whether the device shows
 * on-screen navigation keys, and answers false when that resource does not exist.
 */
package com.sydera.gimeiwallper.byl_util;

import android.content.Context;
import android.content.res.Resources;

public class NavigationBarUtil {

    //设备是否有虚拟导航栏
    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }
}
