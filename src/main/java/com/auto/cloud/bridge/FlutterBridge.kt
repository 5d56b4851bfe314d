/*
 * Sends native requests to Flutter through a generated API built from the messenger given to init.
 * Before init, every call is skipped by the null-safe call. Each reply is ignored through an empty
 * lambda.
 */
package com.auto.cloud.bridge

import com.auto.cloud.bridge.generated.FlutterSdkApi

import io.flutter.plugin.common.BinaryMessenger

object FlutterBridge {
    private var flutterApi: FlutterSdkApi? = null

    /**
     * Whether the account has changed.
     */
    private var isChangeAccount = false

    fun init(messenger: BinaryMessenger) {
        flutterApi = FlutterSdkApi(messenger)
    }

    fun logout() {
        isChangeAccount = true
        flutterApi?.logout { }
    }

    fun setLoginToken(
        token: String,
        userName: String,
        nickName: String,
    ) {
        flutterApi?.setLoginToken(token, userName, nickName) { }
    }

    fun enterGameScene() {
        flutterApi?.enterGameScene { }
    }

    fun enterGame() {
        flutterApi?.enterGame { }
    }

    fun exitGame() {
        flutterApi?.exitGame { }
    }

    fun exitGameScene() {
        flutterApi?.exitGameScene { }
    }

    fun setConfigData(
        data: String,
    ) {
        flutterApi?.setConfigData(data) { }
    }

    fun openCloudPanel() {
        // The flag set by logout is sent once and then cleared, even when flutterApi is null. For
        // example, logout followed by open sends true, and a second open sends false.
        flutterApi?.openCloudPanel(isChangeAccount) { }
        isChangeAccount = false
    }

    fun navigateTo(route: String) {
        flutterApi?.navigateTo(route) { }
    }
}
