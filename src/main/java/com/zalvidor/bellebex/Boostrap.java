/*
 * Loads hot-update native libraries from a folder before the Unity player starts. It also gives
 * the device ABI and checks a downloaded apk. use_data_dir must run before
 * InitNativeLibBeforeUnityPlay to change the folder, since dataDir is shared static state.
 */
package com.zalvidor.bellebex;

import android.os.Build;

import com.bellebex.commonlib.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipFile;

/**
 * Hot update of the game's native code: libraries placed under the data folder's "so" folder are
 * loaded before the Unity player starts, in place of those shipped in the apk. Reached by name
 * through BootstrapReflector.
 */
public class Boostrap {
    private static final String TAG = "Boostrap";
    private static String dataDir;

    /**
     * Loads every .so file in filesDir/so (or in the folder use_data_dir set), by name order; does
     * nothing where there are none. isPlayUnity513 is the caller's Unity player flag and is only
     * logged.
     */
    public static void InitNativeLibBeforeUnityPlay(String filesDir, boolean isPlayUnity513) {
        // listFiles gives null rather than an empty array when the so folder is missing or is not
        // a directory, hence the check below.
        File[] libs = new File(dataDir != null ? dataDir : filesDir, "so").listFiles((dir, name) -> name.endsWith(".so"));
        LogUtil.print(TAG, "InitNativeLibBeforeUnityPlay unity513=" + isPlayUnity513 + " libs=" + (libs == null ? 0 : libs.length));
        if (libs == null) {
            return;
        }
        // File sorts by path, so libraries load in name order; for example, liba.so loads before
        // libb.so.
        Arrays.sort(libs);
        for (File lib : libs) {
            System.load(lib.getAbsolutePath());
        }
    }

    public static String get_arch_abi() {
        // The device's most preferred ABI, for example arm64-v8a.
        return Build.SUPPORTED_ABIS[0];
    }

    public static void use_data_dir(String dir) {
        dataDir = dir;
    }

    /** True when newApkPath is an apk: a zip holding AndroidManifest.xml. */
    public static boolean check_newapk(String newApkPath) {
        try (ZipFile apk = new ZipFile(newApkPath)) {
            return apk.getEntry("AndroidManifest.xml") != null;
        } catch (IOException e) {
            return false;
        }
    }
}
