package com.sydera.gimeiwallper.model_call.scheme;

import android.content.Context;
import android.os.Build;

/**
 * Answers or rejects the ringing call with the scheme that fits the device: from API 19 a
 * headset-hook media key (CallSchemeAcceptAPI19), before that the shell key command
 * (CallSchemeAcceptADB); rejecting goes through CallSchemeReject. Failures are thrown to the
 * caller.
 */
public class CallHelper {
    private static CallHelper sInstance;
    private ICallSchemeAccept acceptScheme;
    private ICallSchemeReject rejectScheme;

    private CallHelper() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            acceptScheme = new CallSchemeAcceptAPI19();
        } else {
            acceptScheme = new CallSchemeAcceptADB();
        }
        rejectScheme = new CallSchemeReject();
    }

    public static synchronized CallHelper getsInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CallHelper();
        }
        return sInstance;
    }

    /**
     * 接听电话
     */
    public void acceptCall(Context context) throws Exception {
        acceptScheme.acceptCall(context);
    }

    /**
     * 拒听电话
     */
    public void rejectCall(Context context) throws Exception {
        rejectScheme.rejectCall(context);
    }
}
