/*
 * Handles calls that come from Flutter. Opening and closing the panel switch the overlay between
 * PANEL and FLOAT. Game, API-url and logout events go to the host callback through
 * CloudCallbackManager. Copying text writes to the system clipboard, using the app context held by
 * EngineManager.
 */
package com.auto.cloud.bridge

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import com.auto.cloud.api.CloudCallbackManager
import com.auto.cloud.bridge.generated.NativeSdkApi
import com.auto.cloud.engine.EngineManager
import com.auto.cloud.panel.compose.OverlayState
import com.auto.cloud.panel.compose.OverlayStateHolder

class NativeApiImpl : NativeSdkApi {
    override fun openCloudPanel() {
        OverlayStateHolder.state = OverlayState.PANEL
    }

    override fun closeCloudPanel() {
        OverlayStateHolder.state = OverlayState.FLOAT
    }

    override fun exitCloudAndStartGame(serverId: Long) {
        CloudCallbackManager.notifyExitCloudAndStartGame(serverId)
    }

    override fun startCloudGame(spaceInfoId: Long) {
        println("startCloudGame, $spaceInfoId")
        CloudCallbackManager.notifyStartCloudGame(spaceInfoId)
    }

    override fun setCloudApi(url: String) {
        CloudCallbackManager.notifySetCloudApi(url)
    }

    override fun logout() {
        // Only the host is notified here. The float ball's visibility is not changed, unlike
        // CloudSDKManager.logout.
        CloudCallbackManager.notifyCloudSDKLogout()
    }

    override fun copyToClipboard(text: String) {
        (EngineManager.appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).apply {
            // The clip's label is fixed, and the new clip replaces whatever the clipboard held
            // before.
            setPrimaryClip(ClipData.newPlainText("label", text))
        }
    }
}
