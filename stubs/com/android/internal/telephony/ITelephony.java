/**
 * Stand-in for the platform's hidden ITelephony binder interface (the phone service), with the two
 * calls the app makes that SDK 35 no longer has: ending and answering the ringing call.
 * Stub.asInterface hands back the phone service's local ITelephony; there is no remote one to
 * reach here. (At run time a device's own ITelephony class is loaded instead of this one.)
 */
package com.android.internal.telephony;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITelephony extends IInterface {
    boolean endCall() throws RemoteException;

    void answerRingingCall() throws RemoteException;

    abstract class Stub {
        private static final String DESCRIPTOR = "com.android.internal.telephony.ITelephony";

        public static ITelephony asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITelephony) return (ITelephony) local;
            throw new UnsupportedOperationException("no phone service here to end or answer a call");
        }
    }
}
