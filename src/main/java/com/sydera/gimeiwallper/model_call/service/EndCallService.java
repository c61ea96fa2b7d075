package com.sydera.gimeiwallper.model_call.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.sydera.gimeiwallper.model_call.scheme.CallHelper;

/**
 * Ends the ringing call when started, then stops itself. CallFloatingView also uses this class's
 * loader to reach android.os.ServiceManager.
 */
public class EndCallService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            CallHelper.getsInstance(this).rejectCall(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
