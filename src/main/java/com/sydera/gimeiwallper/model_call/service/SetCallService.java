/*
 * Keeps the app listening for outgoing calls and phone-state changes by registering a CallReceiver
 * at runtime while its work runs. isWorkRunning reports the static isWork flag. startWork
 * registers the receiver and sets the flag, and stopWork unregisters it, stops the receiver's
 * listening and clears the flag. shouldStopService never asks for a stop.
 */
package com.sydera.gimeiwallper.model_call.service;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.sydera.gimeiwallper.model_call.CallReceiver;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;

public class SetCallService extends AbsWorkService {

    private static final String TAG = SetCallService.class.getSimpleName();
    /**
     * Static, so all instances share one flag with callers of init, which sets it without
     * registering any receiver.
     */
    public static boolean isWork = false;

    private CallReceiver callReceiver;

    public static void init() {
        LogUtils.i(TAG, "---init");
        isWork = true;
    }

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        LogUtils.i(TAG, "---shouldStopService");
        // The work never asks to stop; isWork stays as startWork and stopWork leave it.
        return false;
    }

    @Override
    public void startWork(Intent intent, int flags, int startId) {
        LogUtils.i(TAG, "---startWork");
        callReceiver = new CallReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(callReceiver, filter);
        isWork = true;
    }

    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        LogUtils.i(TAG, "---stopWork");
        if (callReceiver != null) {
            // Unregistering first means no new broadcast reaches the receiver while its listening
            // stops. The null check means a repeated stopWork only resets the flag.
            unregisterReceiver(callReceiver);
            callReceiver.stopListening(this);
            callReceiver = null;
        }
        isWork = false;
    }

    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        LogUtils.i(TAG, "---isWorkRunning");
        return isWork;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent, Void alwaysNull) {
        LogUtils.i(TAG, "---onBind");
        return null;
    }

    @Override
    public void onServiceKilled(Intent rootIntent) {
        LogUtils.i(TAG, "---onServiceKilled");
    }
}
