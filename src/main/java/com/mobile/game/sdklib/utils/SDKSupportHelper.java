/*
 * Checks at run time whether optional libraries are present.
 */
package com.mobile.game.sdklib.utils;

/**
 * Which optional libraries this build carries.
 */
public class SDKSupportHelper {

    /**
     * True when OkHttp is on the class path.
     */
    public static boolean isOkHttpEnable() {
        try {
            Class.forName("okhttp3.OkHttpClient");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
