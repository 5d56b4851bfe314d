/*
 * Receives how a runtime permission request ended, in one of three ways.
 */
package com.bellebex.commonlib.permission;

public interface IPermissionCallBack {
    void onGranted();

    void onDenied();

    // Denied with "don't ask again": only the settings screen can grant it now.
    void onDeniedForever();
}
