/*
 * Holds at most one host callback and forwards each event to it. @Volatile makes a callback set on
 * one thread visible to the others. Each notify does nothing while no callback is set.
 */
package com.auto.cloud.api

internal object CloudCallbackManager {
    @Volatile
    var callback: CloudSDKCallback? = null

    fun notifyStartCloudGame(spaceInfoId: Long) {
        callback?.startCloudGame(spaceInfoId)
    }

    fun notifyExitCloudAndStartGame(serverId: Long) {
        callback?.exitCloudAndStartGame(serverId)
    }

    fun notifySetCloudApi(url: String) {
        callback?.setCloudApi(url)
    }

    fun notifyCloudSDKLogout() {
        callback?.cloudSDKLogout()
    }
}
