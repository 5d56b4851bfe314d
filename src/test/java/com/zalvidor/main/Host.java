/*
 * Makes one JVM behave like separate runs of the app. refuseExit installs a JVM-wide
 * SecurityManager that blocks process exit only when the call passes through BaseApplication.
 * endProcess clears the static log switch, the SDK switches and the cloud SDK's lifecycle. Tests
 * or TwoProcesses call refuseExit before the app can terminate, and call endProcess from teardown.
 */
package com.zalvidor.main;


import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import com.auto.cloud.CloudSDKManager;
import com.bellebex.commonlib.utils.LocalLogConfig;
import com.mobile.game.cloud.sdk.SDKHub;

import java.lang.reflect.Field;
import java.security.Permission;

/** The host's part in runs of the whole app under Robolectric. */
public final class Host {
    private Host() {
    }

    /**
     * BaseApplication.onTerminate, which Robolectric calls after each test, ends the process; the
     * host refuses that (exitApp swallows the refusal), as an emulator would not let an app end it.
     */
    @SuppressWarnings("removal")
    public static void refuseExit() {
        // A manager that is already installed is kept, so calls from every test install only one.
        if (System.getSecurityManager() != null) return;
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkPermission(Permission perm, Object context) {}
            @Override public void checkExit(int status) {
                // The whole current stack is searched, so an exit reached through any
                // BaseApplication frame is refused, even one from a method it calls; exits from
                // other callers pass.
                for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                    if (e.getClassName().equals(BaseApplication.class.getName())) throw new SecurityException("exit refused by the host");
                }
            }
        });
    }

    /**
     * Robolectric runs every test in one JVM: after a run of the app, what a new process would
     * start without (the log switch's file, the SDK switches, the cloud SDK's lifecycle that a
     * destroyed game activity ended) is cleared for the next test.
     */
    public static void endProcess() throws Exception {
        // markerFile is static, so set(null, null) clears it on the class itself.
        Field marker = LocalLogConfig.class.getDeclaredField("markerFile");
        marker.setAccessible(true);
        marker.set(null, null);
        SDKHub.getInstance().updateSDKConfig(false, false);
        ((LifecycleRegistry) CloudSDKManager.INSTANCE.getLifecycle()).setCurrentState(Lifecycle.State.INITIALIZED);
    }
}
