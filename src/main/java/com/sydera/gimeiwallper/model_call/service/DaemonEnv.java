package com.sydera.gimeiwallper.model_call.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.sydera.gimeiwallper.VqsApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * Keep-alive settings for the work service. While sInitialized is false (nothing in the app sets
 * it yet), JobSchedulerService leaves the service alone.
 */
public class DaemonEnv {
    public static boolean sInitialized = false;
    public static Class<? extends AbsWorkService> sServiceClass;
    private static final Set<Class<? extends Service>> BOUND = new HashSet<>();

    /**
     * Starts the service and binds to it once, so it stays alive while the app's process lives;
     * when the binding drops (the service's process died) it is started again.
     */
    public static void startServiceMayBind(final Class<? extends Service> serviceClass) {
        if (!sInitialized || serviceClass == null) return;
        Context context = VqsApplication.context;
        Intent intent = new Intent(context, serviceClass);
        context.startService(intent);
        if (BOUND.add(serviceClass)) {
            context.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    VqsApplication.context.unbindService(this);
                    BOUND.remove(serviceClass);
                    startServiceMayBind(serviceClass);
                }
            }, Context.BIND_AUTO_CREATE);
        }
    }
}
