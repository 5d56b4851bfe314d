/*
 * Forwards a few static calls to an optional bootstrap class by reflection, so this library works
 * whether or not that class can be loaded. The static block resolves the class once. Each wrapper
 * first checks isAvailable, then looks up the target method by name and parameter types on every
 * call. Any lookup or invocation failure is logged and becomes a neutral result (no-op, null or
 * false) instead of an exception.
 */
package com.bellebex.commonlib;

import com.bellebex.commonlib.utils.LogLevel;
import com.bellebex.commonlib.utils.LogUtil;

import java.lang.reflect.Method;

/**
 * Boostrap 类的反射调用封装，类不存在时所有调用均被跳过
 */
public class BootstrapReflector {
    private static final String TAG = "BootstrapReflector";

    /**
     * Null means the class lookup failed; only the static block sets this, and isAvailable reads
     * it.
     */
    private static Class<?> sBootstrapClass = null;

    static {
        try {
            sBootstrapClass = Class.forName("com.zalvidor.bellebex.Boostrap");
            LogUtil.print(LogLevel.DEBUG, TAG, "Boostrap class loaded successfully.");
        } catch (ClassNotFoundException e) {
            // Clearing it explicitly keeps isAvailable false, so every wrapper returns its
            // fallback.
            sBootstrapClass = null;
            LogUtil.printExceptionInfo(TAG, "Boostrap class not found. All calls will be skipped.", e);
        }
    }

    public static boolean isAvailable() {
        return sBootstrapClass != null;
    }

    public static void InitNativeLibBeforeUnityPlay(String soDir, boolean isPlayUnity513) {
        if (!isAvailable()) {
            return;
        }

        try {
            Method method = sBootstrapClass.getMethod("InitNativeLibBeforeUnityPlay", String.class, boolean.class);
            // The receiver is null because the target is invoked as a static method; the boolean
            // is autoboxed for invoke.
            method.invoke(null, soDir, isPlayUnity513);
            LogUtil.print(LogLevel.DEBUG, TAG, "Invoked InitNativeLibBeforeUnityPlay with path: " + soDir);
        } catch (Exception e) {
            LogUtil.printExceptionInfo(TAG, "Failed to invoke InitNativeLibBeforeUnityPlay via reflection", e);
        }
    }

    public static String get_arch_abi() {
        if (!isAvailable()) {
            return null;
        }

        try {
            Method method = sBootstrapClass.getMethod("get_arch_abi");
            // The cast assumes the target returns a String; any other type throws
            // ClassCastException, which the catch turns into null.
            return (String) method.invoke(null);
        } catch (Exception e) {
            LogUtil.printExceptionInfo(TAG, "Failed to invoke get_arch_abi via reflection", e);
            return null;
        }
    }

    public static void use_data_dir(String dataDir) {
        if (!isAvailable()) {
            return;
        }

        try {
            Method method = sBootstrapClass.getMethod("use_data_dir", String.class);
            method.invoke(null, dataDir);
            LogUtil.print(LogLevel.DEBUG, TAG, "Invoked use_data_dir with dataDir: " + dataDir);
        } catch (Exception e) {
            LogUtil.printExceptionInfo(TAG, "Failed to invoke use_data_dir via reflection", e);
        }
    }

    public static boolean check_newapk(String newApkPath) {
        if (!isAvailable()) {
            return false;
        }

        try {
            Method method = sBootstrapClass.getMethod("check_newapk", String.class);
            // Casts and unboxes the result; a null return throws NullPointerException on unboxing,
            // and like a non-Boolean return it is caught and becomes false.
            return (Boolean) method.invoke(null, newApkPath);
        } catch (Exception e) {
            LogUtil.printExceptionInfo(TAG, "Failed to invoke check_newapk via reflection", e);
            return false;
        }
    }
}
