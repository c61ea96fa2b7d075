/*
 * Plays the stored transparent-theme video in a FloatingView overlay while the service runs. Each
 * start command clears any previous view and builds a new one with the alpha and video path saved
 * in shared preferences, and onDestroy clears the current one. The static startService and
 * clearService start and stop it through the application context, so callers need no context of
 * their own.
 */
package com.sydera.gimeiwallper.model_trans_theme.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.WindowManager;

import com.dueeeke.videoplayer.player.IjkVideoView;
import com.sydera.gimeiwallper.VqsApplication;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.model_trans_theme.FloatingView;
import com.sydera.gimeiwallper.model_trans_theme.TextureVideoView;

//悬浮窗服务类
public class FloatingVideoService extends Service {
    private Context context;
    private View rootView;


    private FloatingView floatingView;



    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private TextureVideoView videoView;

    private IjkVideoView ijkVideoView;

    @Override
    public void onCreate() {
        super.onCreate();
        context= VqsApplication.context;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Nothing binds to this service; it is only started and stopped through Intents.
        return null;
    }

    @TargetApi(23)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command builds a new FloatingView in place of the one shown before; the one
        // held in floatingView is cleared in onDestroy.
        showFloatingWindow();
        return super.onStartCommand(intent, flags, startId);
    }

    @RequiresApi(api = 23)
    public void showFloatingWindow() {
        // Clearing the old view first keeps repeated start commands from leaving a second overlay
        // on screen.
        if(floatingView!=null){
            floatingView.clearView();
        }
        floatingView=new FloatingView(FloatingVideoService.this);
        floatingView.setViewLayoutParams();

        // Alpha comes from "video_trans_value" and the video from "trans_theme_path", both read
        // fresh on each start, so a new start command applies changed settings.
        floatingView.setAlpha(SharedPreferencesUtils.getFloatDate("video_trans_value"));
        floatingView.startVideos(SharedPreferencesUtils.getStringDate("trans_theme_path"));


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(floatingView!=null){
            floatingView.clearView();
        }
    }

    /**
     * 关闭悬浮视频服务
     */
    public static void clearService(){
        // Stopping the service runs onDestroy, which clears the overlay view.
        VqsApplication.context.stopService(new Intent(VqsApplication.context,FloatingVideoService.class));
    }
    /**
     * 开启悬浮视频服务
     */
    public static void startService(){
        VqsApplication.context.startService(new Intent(VqsApplication.context,FloatingVideoService.class));
    }

}
