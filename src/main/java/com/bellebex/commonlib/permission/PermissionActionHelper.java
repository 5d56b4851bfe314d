/*
 * An Activity passes its onActivityResult arguments here. true means the result was the return
 * from app settings and has been consumed; false means the caller should handle it itself.
 */
package com.bellebex.commonlib.permission;

import android.app.Activity;
import android.content.Intent;

import com.bellebex.commonlib.utils.LogUtil;

public class PermissionActionHelper {
    /**
     * Receives the return from the settings screen that PermissionUtil.openAppSettingsForResult
     * opens; other request codes are not ours and are left alone.
     */
    public static boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != PermissionUtil.REQUEST_CODE_APP_SETTINGS) {
            return false;
        }
        LogUtil.print("PermissionActionHelper", "back from app settings, resultCode: " + resultCode);
        return true;
    }
}
