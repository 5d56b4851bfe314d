/*
 * setUp is the only entry. It walks a fixed table of method names and lambdas and gives each name
 * its own handler that calls the implementation, so the names here and on the Dart side must match
 * exactly.
 */
package com.auto.cloud.bridge.generated

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

/**
 * Dart to native: one channel per method, named "com.auto.cloud.NativeSdkApi.<method>", whose call
 * carries the one argument itself. Each answers success(null), or error with the exception.
 */
interface NativeSdkApi {
    fun openCloudPanel()
    fun closeCloudPanel()
    fun exitCloudAndStartGame(serverId: Long)
    fun startCloudGame(spaceInfoId: Long)
    fun setCloudApi(url: String)
    fun logout()
    fun copyToClipboard(text: String)

    companion object {
        /** Registers api's methods on binaryMessenger; a null api removes them. */
        fun setUp(binaryMessenger: BinaryMessenger, api: NativeSdkApi?) {
            // Besides fixing the channel names, the table unpacks each argument. Ids are taken as
            // any Number and widened to Long because the standard codec hands small Dart ints over
            // as Integer and large ones as Long.
            val methods: Map<String, (NativeSdkApi, Any?) -> Unit> = mapOf(
                "openCloudPanel" to { a, _ -> a.openCloudPanel() },
                "closeCloudPanel" to { a, _ -> a.closeCloudPanel() },
                "exitCloudAndStartGame" to { a, arg -> a.exitCloudAndStartGame((arg as Number).toLong()) },
                "startCloudGame" to { a, arg -> a.startCloudGame((arg as Number).toLong()) },
                "setCloudApi" to { a, arg -> a.setCloudApi(arg as String) },
                "logout" to { a, _ -> a.logout() },
                "copyToClipboard" to { a, arg -> a.copyToClipboard(arg as String) },
            )
            methods.forEach { (name, method) ->
                MethodChannel(binaryMessenger, "com.auto.cloud.NativeSdkApi.$name").setMethodCallHandler(
                    api?.let {
                        MethodChannel.MethodCallHandler { call, result ->
                            try {
                                method(it, call.arguments)
                                result.success(null)
                            } catch (e: Exception) {
                                // The error code is the exception's simple class name, for example
                                // ClassCastException for an argument of the wrong type. An
                                // exception thrown by the implementation itself is reported the
                                // same way.
                                result.error(e.javaClass.simpleName, e.message, null)
                            }
                        }
                    })
            }
        }
    }
}
