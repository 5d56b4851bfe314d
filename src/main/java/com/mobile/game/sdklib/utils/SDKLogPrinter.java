/*
 * Sends every third-party SDK log line under one fixed tag through LogUtil, so a single filter
 * shows them all.
 */
package com.mobile.game.sdklib.utils;

import com.bellebex.commonlib.utils.LogUtil;

/**
 * The third-party SDK layer's log line, through the app's log switch.
 */
public class SDKLogPrinter {
    private static final String TAG = "SDKLog";

    public static void print(String message) {
        LogUtil.print(TAG, message);
    }
}
