/*
 * Writes to android.util.Log under the fixed tag "Game", prefixing each message with the caller's
 * tag and " | ". A message is emitted only when the volatile enabled switch is on and its level
 * passes LogLevel.isAllowed against currentLevel; the switch starts off and LocalLogConfig sets it
 * at start-up. print overloads without a level log at WARN, and each printExceptionInfo overload
 * logs the full stack trace at ERROR.
 */
package com.bellebex.commonlib.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtil {
    // 当前的日志级别
    private static LogLevel currentLevel = LogLevel.TRACE;
    // 日志开关（默认关闭；由 LocalLogConfig.init 在冷启动读取磁盘标记后预设，运行期可切换）
    private static volatile boolean enabled = false;

    // 设置日志级别
    public static void setCurrentLevel(LogLevel level) {
        currentLevel = level;
    }

    // 开关控制（内部入口，外部统一走 LocalLogConfig.setEnabledAndPersist）
    public static void setEnabled(boolean flag) {
        enabled = flag;
    }

    // 查询当前开关状态
    public static boolean isEnabled() {
        return enabled;
    }

    // 公开的日志接口
    public static void trace(String tag, String message) {
        logInternal(LogLevel.TRACE, tag, message);
    }

    public static void print(String tag, String message) {
        logInternal(LogLevel.WARN, tag, message);
    }

    public static void print(LogLevel level, String tag, String message) {
        logInternal(level, tag, message);
    }

    public static void print(String message) {
        logInternal(LogLevel.WARN, "", message);
    }

    // 内部统一逻辑
    private static void logInternal(LogLevel level, String tag, String message) {
        // Disabled logging returns here, before the tag and message are concatenated.
        if (!enabled || !level.isAllowed(currentLevel)) return;

        switch (level) {
            case TRACE:
                Log.v("Game", tag + " | " + message);
                break;
            case DEBUG:
                Log.d("Game", tag + " | " + message);
                break;
            case INFO:
                Log.i("Game", tag + " | " + message);
                break;
            case WARN:
            // SAFETY has no Log priority of its own and is written at warn priority.
            case SAFETY:
                Log.w("Game", tag + " | " + message);
                break;
            case ERROR:
                Log.e("Game", tag + " | " + message);
                break;
        }
    }

    // 异常信息处理
    public static void printExceptionInfo(Exception e) {
        // The trace is printed into a StringWriter so the whole trace, causes included, goes out
        // as one ERROR message.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        error("Exception", sw.toString());
    }

    public static void printExceptionInfo(String tag, String message, Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        // The caller's message comes first, then the trace on the following lines.
        error(tag, message + "\n" + sw);
    }

    public static void printExceptionInfo(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        pw.flush();
        error("Exception", sw.toString());
    }

    public static void printExceptionInfo(String tag, String message, Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        pw.flush();
        error(tag, message + "\n" + sw);
    }

    public static void error(String tag, String message) {
        logInternal(LogLevel.ERROR, tag, message);
    }
}
