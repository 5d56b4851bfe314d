package com.auto.cloud.api

/**
 * Implemented by the host app. Invoked when Flutter calls the matching NativeSdkApi method.
 */
interface CloudSDKCallback {
    /**
     * Start the cloud game
     */
    fun startCloudGame(spaceInfoId: Long)

    /**
     * Exit cloud and start the game.
     */
    fun exitCloudAndStartGame(serverId: Long)

    /**
     * Set the cloud API url.
     */
    fun setCloudApi(url: String)

    /**
     * Called when the cloud SDK logs out.
     */
    fun cloudSDKLogout()

}
