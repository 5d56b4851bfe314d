/*
 * Every public method funnels into send with its channel suffix and its arguments. send builds a
 * fresh MethodChannel on the shared BinaryMessenger for each call, so nothing is cached between
 * calls and they can come in any order.
 */
package com.auto.cloud.bridge.generated

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

/**
 * Native to Dart: one channel per method, named "com.auto.cloud.FlutterSdkApi.<method>". Several
 * arguments go as a list, one as itself. The callback gets success once Dart answers, a failure
 * when Dart reports an error or nothing on the Dart side handles the channel.
 */
class FlutterSdkApi(private val binaryMessenger: BinaryMessenger) {
    fun logout(callback: (Result<Unit>) -> Unit) = send("logout", null, callback)

    /**
     * The three strings go as one list in this order, so the Dart handler must read them by
     * position: token, then userName, then nickName.
     */
    fun setLoginToken(token: String, userName: String, nickName: String, callback: (Result<Unit>) -> Unit) =
        send("setLoginToken", listOf(token, userName, nickName), callback)

    fun enterGameScene(callback: (Result<Unit>) -> Unit) = send("enterGameScene", null, callback)

    fun enterGame(callback: (Result<Unit>) -> Unit) = send("enterGame", null, callback)

    fun exitGame(callback: (Result<Unit>) -> Unit) = send("exitGame", null, callback)

    fun exitGameScene(callback: (Result<Unit>) -> Unit) = send("exitGameScene", null, callback)

    fun setConfigData(data: String, callback: (Result<Unit>) -> Unit) = send("setConfigData", data, callback)

    fun openCloudPanel(isChangeAccount: Boolean, callback: (Result<Unit>) -> Unit) =
        send("openCloudPanel", isChangeAccount, callback)

    fun navigateTo(route: String, callback: (Result<Unit>) -> Unit) = send("navigateTo", route, callback)

    private fun send(method: String, arguments: Any?, callback: (Result<Unit>) -> Unit) {
        MethodChannel(binaryMessenger, "com.auto.cloud.FlutterSdkApi.$method").invokeMethod(method, arguments,
            object : MethodChannel.Result {
                // Whatever value Dart returns is discarded; only the fact that it answered reaches
                // the callback.
                override fun success(result: Any?) = callback(Result.success(Unit))

                // errorDetails is dropped, and the message joins code and message with a colon:
                // for example, code E1 with message bad token gives "E1: bad token", and with no
                // message it gives "E1: null".
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                    callback(Result.failure(IllegalStateException("$errorCode: $errorMessage")))

                override fun notImplemented() =
                    callback(Result.failure(IllegalStateException("no Dart handler for $method")))
            })
    }
}
