/**
 * Stand-in for UMeng share's WeChat callback activity (WeChat starts it to hand back a sign-in or
 * share result). No WeChat client talks to this app here, so it has nothing to hand on and closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
