/*
 * Acts as a singleton process-wide uncaught-exception handler once init() installs it. Some
 * crashes are swallowed by matching text in ex.toString(), and which text is checked depends on
 * the API level. Every other crash goes to the handler that was the default when this class was
 * initialized.
 */
package com.bellebex.commonlib.utils;

import android.os.Build;

/**
 * description: 捕获系统崩溃异常
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler instance = new CrashHandler();

    // 系统默认的UncaughtExceptionHandler
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
        // The previous default is captured once, during class initialization and before init
        // installs this handler, so delegating never loops back to this handler.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init() {
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String str = ex.toString();
        // O_MR1 is API 27 and P is API 28. The match is a substring of the class name plus
        // message, so "android.os.DeadSystemException" matches "Dead".
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            if (str.contains("Dead")) {
                LogUtil.print(LogLevel.ERROR, TAG, "收到系统的DeadSystemException异常");
                // Returning here skips the previous handler, so its normal crash handling does not
                // happen for these exceptions.
                return;
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            if (str.contains("ClassNotFoundException")) {
                LogUtil.print(LogLevel.ERROR, TAG, "收到系统的ClassNotFoundException 异常");
                return;
            }
        } else {
            if (str.contains("IApplicationThread")) {
                LogUtil.print(LogLevel.ERROR, TAG, "收到主动杀死APP的事件");
                return;
            }
        }

        // With no previous handler, an unmatched exception is simply dropped.
        if (null != mDefaultHandler) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
