// Test double of the MSA OAID SDK 1.2.5 entry (no InitCert, so the 1.2.5 path is picked): hands
// the listener a supplier of the OAID the test sets.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static String deviceOaid;

    public static int InitSdk(Context context, boolean log, IIdentifierListener listener) {
        listener.OnSupport(true, () -> deviceOaid);
        return 0;
    }
}
