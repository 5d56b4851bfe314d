package com.game.sdk.lib.util

import java.io.PrintWriter
import java.io.StringWriter

object LogUtil {

    /**
     * 打印错误日志
     */
    @JvmStatic
    fun printExceptionInfo(e: Exception) {
        // Renders the whole stack trace as text and sends it through print(), so these calls log
        // only when print() does.
        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        e.printStackTrace(printWriter)
        print(writer.toString())
    }

    /**
     * 打印错误日志
     */
    @JvmStatic
    fun printExceptionInfo(t: Throwable) {
        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        t.printStackTrace(printWriter)
        print(writer.toString())
    }

    // Log output is disabled in this build
    @JvmStatic
    fun print(logText: String) {
    }

    // Log output is disabled in this build
    @JvmStatic
    fun print(tag: String, logText: String) {
    }
}
