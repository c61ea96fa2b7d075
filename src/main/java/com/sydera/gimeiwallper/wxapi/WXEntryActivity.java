package com.sydera.gimeiwallper.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信认证页
 */
public class WXEntryActivity extends WXCallbackActivity {

}
