/*
 * Watches phone call state to drive the wallpaper's video sound and the call overlay. While
 * ringing, it sends voice=false and, if the user enabled it, starts CallFloatService with the
 * caller's number, contact name and video path. On answer or hang-up it sends voice=false again,
 * stops that service and rebroadcasts the saved desktop sound setting. onReceive only registers
 * the listener, and all work runs in Runnables posted 500 ms after each state change.
 */
package com.sydera.gimeiwallper.model_call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.sydera.gimeiwallper.byl_util.SharedPreferencesUtils;
import com.sydera.gimeiwallper.model_call.service.CallFloatService;

/**
 * On the first broadcast other than an outgoing call, this registers one call-state listener that
 * reacts to idle, off-hook and ringing, until stopListening removes it.
 */
public class CallReceiver extends BroadcastReceiver {

    /**
     * Set while a listener is registered through this receiver instance; the null check in
     * onReceive uses it to avoid registering twice.
     */
    private PhoneStateListener listener;

    //获取联系人名称
    public String getOperator(Context context, String phone) {
        // Returns the display name of the first contact whose number matches phone, or the default
        // text when there is no match.
        String operator = "未知";
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                operator = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            // Any exception in the lookup or here, including when the query returns no cursor,
            // lands in the catch and keeps the default.
            cursor.close();
        } catch (Exception e) {
            operator = "未知";
        }
        return operator;
    }

    /**
     * Every call in this class passes false for setting.
     */
    public void setAppVideo(Context context, boolean setting) {
        //设置静音
        Intent intent = new Intent("com.wallpaper.demo");
        intent.putExtra("action", 520);
        intent.putExtra("voice", setting);
        context.sendBroadcast(intent);
    }

    private void sendSoundBroadcast(Context context) {
        //发送广播，告诉动态界面声音的状态
        Intent intent = new Intent();
        intent.setAction("com.sydera.gimeiwallper");
        intent.putExtra("action", "video_sound");
        // Forwards the stored integer unchanged, so listeners see whatever desktop_video_sound
        // holds.
        intent.putExtra("is_sound", SharedPreferencesUtils.getIntDate("desktop_video_sound"));
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Every exception in this block is swallowed without logging, including the null-pointer
        // thrown when an intent has no action.
        try {
            // Outgoing-call broadcasts are ignored; the first other broadcast adds the listener,
            // which then hears the current state and every later change.
            if (listener == null && !intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                tm.listen(listener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, final String incomingNumber) {
                        super.onCallStateChanged(state, incomingNumber);
                        switch (state) {
                            case TelephonyManager.CALL_STATE_IDLE:
                                // Idle and off-hook run the same three steps, each 500 ms after
                                // the callback: send voice=false, stop the overlay service and
                                // restore the sound broadcast; new Handler() posts to the looper
                                // of the thread delivering the callback.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setAppVideo(context, false);
                                        context.stopService(new Intent(context, CallFloatService.class));
                                        sendSoundBroadcast(context);
                                    }
                                }, 500);
                                break;
                            case TelephonyManager.CALL_STATE_OFFHOOK:
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setAppVideo(context, false);
                                        context.stopService(new Intent(context, CallFloatService.class));
                                        sendSoundBroadcast(context);
                                    }
                                }, 500);
                                break;
                            case TelephonyManager.CALL_STATE_RINGING:
                                String s = "响铃:来电号码" + incomingNumber;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setAppVideo(context, false);
                                    }
                                }, 500);
                                // The preference is read when ringing starts, not when the delayed
                                // start runs, so changing it within those 500 ms has no effect on
                                // this call.
                                if (SharedPreferencesUtils.getBooleanDate("is_show_call_video")) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            String url = SharedPreferencesUtils.getStringDate("call_video_path");
                                            Intent i = new Intent(context, CallFloatService.class);
                                            // Prefixing an empty string turns a null number into
                                            // the text null, and the contact lookup runs inside
                                            // the delayed Runnable rather than at ring time.
                                            i.putExtra("number", "" + incomingNumber);
                                            i.putExtra("operator", "" + getOperator(context, incomingNumber));
                                            i.putExtra("action", "show");
                                            i.putExtra("video", url);
                                            context.startService(i);
                                        }
                                    }, 500);
                                }

                                break;
                            default:
                                break;
                        }
                    }
                }, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
        }
    }

    /** Removes the call-state listener that onReceive added. */
    public void stopListening(Context context) {
        if (listener != null) {
            ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);
            // Clearing the field lets a later onReceive register a fresh listener.
            listener = null;
        }
    }
}
