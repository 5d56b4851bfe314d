/*
 * Asks the activity behind the SDK context for runtime permissions and checks whether a set of
 * them is granted. The process flag lets only the first call send a request, and every later call
 * returns at once whatever permissions or request code it passes.
 */
package com.game.sdk.lib.util

import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat

import com.game.sdk.lib.GameSDKHelper

object PermissionsUtils {
    private const val TAG = "GameSDKHelper"
    private var hasRequestedPermissions = false

    /**
     * 注册手机权限
     */
    @JvmStatic
    fun registerSystemPermissions(permissions: Array<out String>, requestCode: Int) {
        LogUtil.print(TAG, "registerSystemPermissions: $hasRequestedPermissions")
        if (hasRequestedPermissions) {
            return
        }
        LogUtil.print(TAG, "real request permission ")
        // The SDK context must be an Activity here, or the cast throws ClassCastException.
        ActivityCompat.requestPermissions(GameSDKHelper.getInstance().getContext() as Activity, permissions, requestCode)
        hasRequestedPermissions = true
    }

    /**
     * 检查权限
     */
    @JvmStatic
    fun checkIsAllPermissionAllow(permissions: Array<out String>): Boolean {
        // Stops at the first permission that is not granted. An empty array passes the loop and
        // returns true.
        for (permission in permissions) {
            if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(GameSDKHelper.getInstance().getContext(), permission)) {
                LogUtil.print(TAG, "permission: $permission is not granted")
                return false
            }
        }
        return true
    }
}
