/*
 * Declares a way to reject an incoming call, which may throw.
 */
package com.sydera.gimeiwallper.model_call.scheme;

import android.content.Context;

public interface ICallSchemeReject {
    /**
     * 拒听电话.
     */
    void rejectCall(Context context) throws Exception;
}
