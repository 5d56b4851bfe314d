/*
 * Logs an event report at INFO level under the caller's tag. It adds the report key and the group,
 * server and agent ids, read from the SDKManager singleton at the moment of the call.
 */
package com.mobile.game.sdklib.utils;

import com.bellebex.commonlib.utils.LogLevel;
import com.bellebex.commonlib.utils.LogUtil;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.third.SDKManager;

/**
 * Writes a delegate's event report, tagged with the game's report key and server data that
 * SDKManager holds, to the app log.
 */
public class LogReporter {

    public static void report(String tag, SDKEvent event, String text) {
        SDKManager manager = SDKManager.getInstance();
        LogUtil.print(LogLevel.INFO, tag, "REPORT " + event
                + " reportKey=" + manager.getGameReportKey()
                + " group=" + manager.getGameGroupId()
                + " server=" + manager.getGameServerId()
                + " agent=" + manager.getGameAgentId()
                + " " + text);
    }
}
