package com.sydera.gimeiwallper.model_call.scheme;

import android.content.Context;

/**
 * 接听电话方案的抽象
 */
public interface ICallSchemeAccept {
    /**
     * 接听电话.
     */
    void acceptCall(Context context) throws Exception;
}
