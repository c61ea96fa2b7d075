/*
 * Started service that owns one CallFloatingView from onCreate to onDestroy and drives it from
 * start commands. Each command passes the caller number and operator to the view. The action
 * "show" lays the view out and starts its videos, "hide" clears it, and destroying the service
 * clears it too.
 */
package com.sydera.gimeiwallper.model_call.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.sydera.gimeiwallper.model_call.CallFloatingView;

public class CallFloatService extends Service {


    private CallFloatingView callFloatingView;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        callFloatingView = new CallFloatingView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (callFloatingView != null) {
            callFloatingView.clearView();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service after killing it.
        if (intent != null) {
            String action = intent.getStringExtra("action");
            String number = intent.getStringExtra("number");
            // Appending "" turns a missing extra into the text "null" instead of a null reference.
            String operator = intent.getStringExtra("operator") + "";
            callFloatingView.setCallInfo(number + "", operator + "");
            if ("show".equals(action)) {
                callFloatingView.setViewLayoutParams();
                String video = intent.getStringExtra("video");
                if (TextUtils.isEmpty(video)) {
                    video = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WallPaperVideo/video/frist.mp4";
                }
                callFloatingView.startVideos();
            } else if ("hide".equals(action)) {
                callFloatingView.clearView();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
