package com.sydera.gimeiwallper.model_call.scheme;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;

/**
 *  API 19（4.4）以上支持接听电话
 */
public class CallSchemeAcceptAPI19 implements ICallSchemeAccept {
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void acceptCall(Context context) {

        // Android 4.4 (API 19) 以上我们可以接听电话
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Unused; the events below are built without timestamps.
        long eventtime = SystemClock.uptimeMillis() - 1;
        // Down must go first so the pair forms one full press of the headset hook.
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        audioManager.dispatchMediaKeyEvent(downEvent);
        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        audioManager.dispatchMediaKeyEvent(upEvent);
    }
}
