/*
 * loadJniLibs is the one entry point. It picks an IOaidInitListener through pickVersion, loads its
 * native part, then asks it for the OAID; the listener stores the answer for getOAID. Until that
 * listener fires, or if it never does, getOAID returns the initial value.
 */
package com.mobile.game.sdklib.oaid;

import android.content.Context;

import com.mobile.game.sdklib.utils.SDKLogPrinter;

/**
 * Picks the OAID path for the MSA SDK version in the app and keeps the OAID it reports. Without
 * the SDK the 2.1.0 path is taken, whose native library fails to load, and the OAID stays "".
 */
public class OaidHelper {

    public interface OaidListener {
        void onOaidResult(String oaid);
    }

    /**
     * volatile, so a value written from the listener, on whatever thread it runs, is seen by
     * getOAID callers.
     */
    private static volatile String oaid = "";

    public static void loadJniLibs(Context context) {
        IOaidInitListener init = pickVersion();
        SDKLogPrinter.print("OaidHelper------------ use " + init.getClass().getSimpleName());
        init.loadJniLibs(context);
        init.callFromReflect(context, result -> {
            // A null answer is replaced so getOAID never returns null.
            oaid = result == null ? "" : result;
            SDKLogPrinter.print("OaidHelper------------ oaid: " + oaid);
        });
    }

    public static String getOAID() {
        return oaid;
    }

    /**
     * 2.1.0 has MdidSdkHelper.InitCert; 1.2.5 has the interfaces package without it; 1.1.3 has the
     * com.bun.supplier package.
     */
    private static IOaidInitListener pickVersion() {
        // The InitCert probe runs before the older package probes, and the first match wins.
        // MdidSdkHelper present without any known marker also falls through to the 2.1.0 path.
        try {
            Class<?> helper = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            try {
                helper.getMethod("InitCert", Context.class, String.class);
                return new OaidInit210Version();
            } catch (NoSuchMethodException e) {
                if (isPresent("com.bun.miitmdid.interfaces.IIdentifierListener")) {
                    return new OaidInit125Version();
                }
                if (isPresent("com.bun.supplier.IIdentifierListener")) {
                    return new OaidInit113Version();
                }
            }
        } catch (ClassNotFoundException e) {
            SDKLogPrinter.print("OaidHelper------------ no MSA sdk");
        }
        return new OaidInit210Version();
    }

    private static boolean isPresent(String className) {
        try {
            // Class.forName also initialises the class when it is found.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
