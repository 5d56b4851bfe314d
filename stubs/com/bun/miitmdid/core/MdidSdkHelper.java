// Stand-in for the MSA device-identifier SDK (1.2.5 entry), a device service that no registry
// serves. It has no InitCert, so OaidHelper takes the 1.2.5 path. It answers as a device would:
// supported, with one identifier made for this install and kept in the app's own preferences.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.util.UUID;

public class MdidSdkHelper {
    /**
     * Always reports support synchronously and returns 0; the real helper returns error codes on
     * unsupported devices.
     */
    public static int InitSdk(Context context, boolean log, IIdentifierListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("msa_device_ids", Context.MODE_PRIVATE);
        String oaid = prefs.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("oaid", oaid).apply();
        }
        String id = oaid;
        listener.OnSupport(true, () -> id);
        return 0;
    }
}
