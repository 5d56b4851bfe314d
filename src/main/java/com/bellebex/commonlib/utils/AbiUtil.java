/*
 * Works out which ABI the app's native libraries were installed for by running the shell `file`
 * command on libfmod.so in the app's native library directory, then looking for "64-bit" or
 * "32-bit" in the output. The result is kept in the public static abiStr. The flag field makes
 * only the first call run the command; every later call returns at once and leaves abiStr
 * unchanged.
 */
package com.bellebex.commonlib.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AbiUtil {

    private static final String TAG = "AbiUtil";
    private static final String ABI_ARM_64 = "arm64-v8a";
    private static final String ABI_ARM_V7A = "armeabi-v7a";

    public static String abiStr = "";
    public static boolean flag = false;

    public static void getApkLoadAbiTypeString(Context context) {
        if (flag) {
            return;
        }
        // The flag is set before the command runs, so a failed or empty read is never retried and
        // abiStr stays "".
        flag = true;

        String infoString = AbiUtil.readSoByFileCommand(context);

        // For example, output containing "ELF 64-bit LSB shared object" gives arm64-v8a. Output
        // with neither marker, including the "" returned after an IOException, clears abiStr.
        if (infoString.contains("64-bit")) {
            abiStr = ABI_ARM_64;
        } else if (infoString.contains("32-bit")) {
            abiStr = ABI_ARM_V7A;
        } else {
            abiStr = "";
        }
    }

    //拿到libfmod.so运行时路径，调用file命令获取so信息
    private static String readSoByFileCommand(Context context) {
        String libPath = context.getApplicationInfo().nativeLibraryDir + "/libfmod.so";
        String command = "file " + libPath;

        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            StringBuilder builder = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }

            LogUtil.print(LogLevel.DEBUG, TAG, "libfmod file Info : \n " + builder);
            // All output is read before waiting, so the process cannot stay blocked on a full
            // output pipe.
            process.waitFor();
            return builder.toString();
        } catch (IOException e) {
            LogUtil.printExceptionInfo(e);
            return "";
        } catch (InterruptedException e) {
            // An interruption becomes unchecked and leaves getApkLoadAbiTypeString with flag
            // already true and abiStr still "".
            throw new RuntimeException(e);
        } finally {
            // Closes the process's streams, the reader's among them.
            if (process != null) process.destroy();
        }
    }

}
