/*
 * Builds the full-screen incoming-call overlay that plays a video behind the caller's number and
 * name, with reject and accept buttons. The layout is inflated detached and added straight to the
 * window through the shared MyWindowManager, not as a child of this FrameLayout. Callers therefore
 * call setViewLayoutParams to show it, startVideos to play the video and clearView to release the
 * player and remove it. Both buttons route the call action through CallHelper, then remove the
 * overlay and stop CallFloatService. endCall and acceptCall reach the telephony binder directly
 * through reflection instead.
 */
package com.sydera.gimeiwallper.model_call;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.model_call.scheme.CallHelper;
import com.sydera.gimeiwallper.model_call.service.CallFloatService;
import com.sydera.gimeiwallper.model_call.service.EndCallService;

import java.lang.reflect.Method;

public class CallFloatingView extends FrameLayout {

    private View view;
    private WindowManager.LayoutParams layoutParams;
    private MyWindowManager myWindowManager;
    private TextView txtOperator;
    private TextView txtNumber;
    private TextView btnReject;
    private TextView btnAccept;

    /**
     * Public so the owner can reach the player; it lives in the inflated layout, not inside this
     * FrameLayout.
     */
    public IjkVideoView ijkVideoView;

    public CallFloatingView(final Context context) {
        super(context);
        // Inflated with no parent, so its size and position come only from the
        // WindowManager.LayoutParams built in setViewLayoutParams.
        view = LayoutInflater.from(context).inflate(R.layout.call_view_layout, null);
        ijkVideoView = (IjkVideoView) view.findViewById(R.id.videoPlayer);
        txtOperator = (TextView) view.findViewById(R.id.txtOperator);
        txtNumber = (TextView) view.findViewById(R.id.txtNumber);
        btnReject = (TextView) view.findViewById(R.id.btnReject);
        btnAccept = (TextView) view.findViewById(R.id.btnAccept);
        myWindowManager = MyWindowManager.get(context);
        btnReject.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A failure to reject is only logged; the overlay is still removed and the service
                // stopped afterwards.
                try {
                    CallHelper.getsInstance(context).rejectCall(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                clearView();
                context.stopService(new Intent(context, CallFloatService.class));
            }
        });
        btnAccept.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    CallHelper.getsInstance(context).acceptCall(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                clearView();
                context.stopService(new Intent(context, CallFloatService.class));
            }
        });
    }


    public void startVideos() {
        // The path comes from the same preference key that CallReceiver reads when it starts
        // CallFloatService, not from the service's intent extra.
        String url = SharedPreferencesUtils.getStringDate("call_video_path");
        ijkVideoView.setUrl(url);
        // Registering with VideoViewManager is what lets clearView release this player through
        // VideoViewManager.instance().
        ijkVideoView.addToVideoViewManager();
        ijkVideoView.setScreenScale(3);
        ijkVideoView.start();
    }

    public void setViewLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.x = 0;
        layoutParams.y = 0;
        // From Android 8.0, TYPE_PHONE can no longer be used for app overlays, so
        // TYPE_APPLICATION_OVERLAY is needed there; both types require the draw-over-other-apps
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Neither FLAG_NOT_FOCUSABLE nor FLAG_NOT_TOUCHABLE is set, so the overlay takes touches
        // and the two buttons receive taps.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.format = PixelFormat.TRANSPARENT;
        //设置长宽
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
        // Adding the same view again without clearView in between makes the system add throw;
        // MyWindowManager then only logs it and returns false.
        myWindowManager.addView(view, layoutParams);
    }

    /**
     * 设置来电显示
     *
     * @param number
     * @param operator
     */
    public void setCallInfo(String number, String operator) {

        // Appending an empty string makes a null argument display as the text null rather than as
        // an empty field.
        txtNumber.setText(number + "");
        txtOperator.setText(operator + "");
    }

    /**
     * 移除view
     */
    public void clearView() {
        VideoViewManager.instance().releaseVideoPlayer();
        // Runs after the player release, so the video is stopped before its view leaves the
        // window; a failed removal is only logged by MyWindowManager.
        myWindowManager.removeView(view);
    }

    /**
     * 设置背景透明度
     *
     * @param num
     */
    public void setAlpha(int num) {
        // Clamps the percentage into 0.1 to 0.9, applied to the inflated view rather than this
        // FrameLayout: 50 gives 0.5, 95 gives 0.9 and 5 gives 0.1, while exactly 10 and 90 fall
        // into the clamp branches and give 0.1 and 0.9.
        float alpha = (float) (num / 100.0);
        if (num >= 90) {
            view.setAlpha(0.9f);
        }
        if (num <= 10) {
            view.setAlpha(0.1f);
        }
        if (num > 10 && num < 90) {
            view.setAlpha(alpha);
        }
    }

    /**
     * 挂断电话
     */
    public void endCall() {
        // android.os.ServiceManager is not in the public SDK, so it is loaded by name and its
        // static getService is invoked with a null receiver to get the phone binder.
        try {
            // 获得ServiceManager类
            Class<?> ServiceManagerClass = EndCallService.class.getClassLoader().loadClass("android.os.ServiceManager");
            // 获得ServiceManager的getService方法
            Method getService = ServiceManagerClass.getDeclaredMethod("getService", String.class);
            // 调用getService获取RemoteService
            IBinder oRemoteService = (IBinder) getService.invoke(null, Context.TELEPHONY_SERVICE);
            // 获取ITelephony对象
            ITelephony iTelephony = ITelephony.Stub.asInterface(oRemoteService);
            // 调用endCall方法
            iTelephony.endCall();

        } catch (Exception e) {
            // Any failure along the reflection chain, such as a missing method or a refused call,
            // is only logged and nothing is reported to the caller.
            e.printStackTrace();
        }
    }

    /**
     * 接听电话
     */
    public void acceptCall() {
        // Uses the same binder lookup as endCall, and failures are likewise only logged.
        try {
            // 获得ServiceManager类
            Class<?> ServiceManagerClass = EndCallService.class.getClassLoader().loadClass("android.os.ServiceManager");
            // 获得ServiceManager的getService方法
            Method getService = ServiceManagerClass.getDeclaredMethod("getService", String.class);
            // 调用getService获取RemoteService
            IBinder oRemoteService = (IBinder) getService.invoke(null, Context.TELEPHONY_SERVICE);
            // 获取ITelephony对象
            ITelephony iTelephony = ITelephony.Stub.asInterface(oRemoteService);
            // 调用answerRingingCall方法
            iTelephony.answerRingingCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
