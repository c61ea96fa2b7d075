/*
 * Answers a ringing call by running the shell input command to send a headset-hook key press, and
 * any exec failure propagates as an exception.
 */
package com.sydera.gimeiwallper.model_call.scheme;

import android.content.Context;
import android.view.KeyEvent;

/**
 * 使用ADB, 模拟摁键.
 */
public class CallSchemeAcceptADB implements ICallSchemeAccept {
    @Override
    public void acceptCall(Context context) throws Exception {
        Runtime.getRuntime().exec("input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));
    }
}
