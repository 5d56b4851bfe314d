/*
 * One process-wide setting that other code reads and may overwrite at run time.
 */
package com.bellebex.commonlib.utils;

public class WechatUtil {
    // The WeChat app id of this build; empty when WeChat is not set up.
    public static String appId = "";
}
