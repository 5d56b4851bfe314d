/*
 * A process-wide flag, on by default, that any code may read or change at run time.
 */
package com.bellebex.commonlib.utils;

public class AppUtil {
    // Whether the YiDun delegate is switched on for this build.
    public static boolean useYidun = true;
}
