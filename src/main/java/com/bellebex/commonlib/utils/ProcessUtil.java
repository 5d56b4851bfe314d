/*
 * Checks by process name whether one of this app's processes is running, using the ActivityManager
 * list of running processes.
 */
package com.bellebex.commonlib.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtil {
    /**
     * Whether this app's process named package name + suffix (such as ":game") is running.
     */
    public static boolean isTargetProcessAlive(Context context, String processSuffix) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        // A missing service or list is read as not running.
        if (processes == null) {
            return false;
        }
        // The name must match exactly: "com.example.app" plus ":game" gives
        // "com.example.app:game".
        String target = context.getPackageName() + processSuffix;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (target.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }
}
