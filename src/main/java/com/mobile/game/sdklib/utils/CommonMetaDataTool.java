/*
 * Looks up an int in the application's manifest meta-data, falling back to a default.
 */
package com.mobile.game.sdklib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bellebex.commonlib.utils.LogUtil;

/**
 * Reads the application's meta-data entries from the manifest.
 */
public class CommonMetaDataTool {

    /**
     * The int value of the application's meta-data entry key, or defaultValue when it is absent.
     */
    public static int getAppMetaDataInt(Context context, String key, int defaultValue) {
        try {
            // Any failure, such as the package lookup throwing, is logged and yields defaultValue.
            // Having no meta-data at all gives the same result without a log.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // Bundle.getInt also returns defaultValue when the entry holds a non-int value,
                // such as a string.
                return info.metaData.getInt(key, defaultValue);
            }
        } catch (Exception e) {
            LogUtil.printExceptionInfo(e);
        }
        return defaultValue;
    }
}
