/*
 * Checks whether a package is installed and launches a package's main activity through
 * PackageManager. The named wrappers only pass fixed package names to apkInstalled or openApp.
 */
package com.bellebex.commonlib.utils;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 获取app 信息
 */
public final class AppInfoUtils {

    public static boolean WxInstalled(Application application) {
        return apkInstalled(application, "com.tencent.mm");
    }

    public static boolean QQInstalled(Application application) {
        return apkInstalled(application, "com.tencent.mobileqq");
    }

    public static boolean QQTimInstalled(Application application) {
        return apkInstalled(application, "com.tencent.tim");
    }

    public static boolean openQQ(Application application) {
        return openApp(application, "com.tencent.mobileqq");
    }

    public static boolean openWx(Application application) {
        return openApp(application, "com.tencent.mm");
    }

    public static boolean apkInstalled(Application application, String str) {
        PackageManager pm = application.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // A package that is not installed throws NameNotFoundException, which is logged and
            // turned into false.
            packageInfo = pm.getPackageInfo(str, PackageManager.GET_GIDS);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.print("AppInfoUtils", "当前未安装该应用");
            return false;
        }
        if (packageInfo == null) {
            return false;
        }
        return true;
    }

    public static boolean openApp(Application application, String str){
        // Returns null when the package is missing or has no launcher activity, and the method
        // then gives false.
        Intent i = application.getPackageManager().getLaunchIntentForPackage(str);
        if (i != null){
            // NEW_TASK is needed because the activity is started from an Application context
            // rather than an Activity. RESET_TASK_IF_NEEDED lets the system reset the target's
            // existing task when it brings that task forward.
            i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(i);
            return true;
        }
        return false;
    }
}
