/*
 * Ends the ringing call, choosing between a public API and a reflective hidden one by Android
 * version.
 */
package com.sydera.gimeiwallper.model_call.scheme;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * Ends the ringing call. From API 28 through TelecomManager (needs ANSWER_PHONE_CALLS); before
 * that through the hidden ITelephony.endCall reached from TelephonyManager by reflection.
 */
public class CallSchemeReject implements ICallSchemeReject {
    @Override
    public void rejectCall(Context context) throws Exception {
        // From API 28, the public TelecomManager.endCall is used and the reflection below is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            endCallP(context);
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getITelephony is not public, so it is looked up as a declared method and made accessible
        // before it is invoked.
        Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
        getITelephony.setAccessible(true);
        Object telephony = getITelephony.invoke(tm);
        // Calls endCall on the returned telephony interface. Any reflection or invocation error is
        // thrown on to the caller.
        telephony.getClass().getMethod("endCall").invoke(telephony);
    }

    @TargetApi(Build.VERSION_CODES.P)
    private void endCallP(Context context) {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // This call needs the ANSWER_PHONE_CALLS permission to be granted at run time.
        telecomManager.endCall();
    }
}
