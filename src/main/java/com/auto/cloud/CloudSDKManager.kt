/*
 * Serves as the single entry point a host app calls to run the cloud panel. init hands the
 * Application to the engine and view holder and registers activity lifecycle callbacks. The panel
 * methods show the float ball controller, attach the panel to an Activity and switch the overlay
 * state. Most other methods forward straight to FlutterBridge, so they do nothing until
 * FlutterBridge has a messenger. The object is also a LifecycleOwner whose state moves only when
 * updateLifecycleState is called.
 */
package com.auto.cloud

import android.app.Activity
import android.app.Application
import android.graphics.Rect

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

import com.auto.cloud.api.CloudCallbackManager
import com.auto.cloud.api.CloudSDKCallback
import com.auto.cloud.bridge.FlutterBridge
import com.auto.cloud.core.CloudLifecycle
import com.auto.cloud.engine.EngineManager
import com.auto.cloud.floatBall.FloatBallController
import com.auto.cloud.panel.FlutterViewHolder
import com.auto.cloud.panel.PanelManager
import com.auto.cloud.panel.compose.OverlayState
import com.auto.cloud.panel.compose.OverlayStateHolder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object CloudSDKManager : LifecycleOwner {
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others. Main.immediate
     * runs work at once when already on the main thread. This scope is handed to the controller.
     */
    private val sdkScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main.immediate
    )


    /**
     * The registry starts at INITIALIZED and changes only through updateLifecycleState.
     */
    private val sdkLifecycleRegistry = LifecycleRegistry(this)

    /**
     * The controller is built on its first use, such as attachCloudPanel, setNotchRects or logout.
     */
    val controller by lazy { FloatBallController(sdkScope) }


    override val lifecycle: Lifecycle
        get() = sdkLifecycleRegistry


    fun registerCallback(callback: CloudSDKCallback) {
        // There is one slot, so registering again replaces the earlier callback.
        CloudCallbackManager.callback = callback
    }


    /**
     * 更新生命周期状态
     * 使用示例：updateLifecycleState(Lifecycle.State.CREATED)
     */
    fun updateLifecycleState(state: Lifecycle.State) {
        try {
            val registry = sdkLifecycleRegistry
            // Once DESTROYED, every later update is ignored.
            if (registry.currentState == Lifecycle.State.DESTROYED) return
            // Setting the same state again is skipped.
            if (registry.currentState != state) {
                registry.currentState = state
            }
        } catch (e: Exception) {
            // Failures are printed rather than rethrown, for example when the state is set off the
            // main thread, which LifecycleRegistry rejects.
            println(e)
        }
    }


    fun init(application: Application) {
        EngineManager.init(application)
        FlutterViewHolder.init(application)
        application.registerActivityLifecycleCallbacks(CloudLifecycle())
    }

    /**
     * Attach second floor window.
     */
    fun attachCloudPanel(activity: Activity) {
        // The float ball is made visible before the panel is attached.
        controller.visible = true
        PanelManager.attach(activity)
    }

    fun openCloudPanel(activity: Activity, targetRoute: String? = null) {
        attachCloudPanel(activity)
        // The overlay switches to PANEL before Flutter is told to open. A non-null route is sent
        // only after that, and null keeps the default page.
        OverlayStateHolder.state = OverlayState.PANEL
        FlutterBridge.openCloudPanel()
        targetRoute?.let { FlutterBridge.navigateTo(it) }
    }


    fun loginSuccess(
        activity: Activity,
        token: String,
        userName: String,
        nickName: String,
    ) {
        // The panel is attached first, then the token is forwarded.
        attachCloudPanel(activity)
        setLoginToken(token, userName, nickName)
    }


    fun setConfigData(data: String) {
        FlutterBridge.setConfigData(data)
    }

    fun setLoginToken(
        token: String,
        userName: String,
        nickName: String,
    ) {
        FlutterBridge.setLoginToken(token, userName, nickName)
    }

    fun enterGameScene() {
        FlutterBridge.enterGameScene()
    }

    fun enterGame() {
        FlutterBridge.enterGame()
    }

    fun exitGame() {
        FlutterBridge.exitGame()
    }

    fun exitGameScene() {
        FlutterBridge.exitGameScene()
    }

    fun setNotchRects(list: List<Rect>) {
        controller.setNotchRects(list)
    }

    fun logout() {
        // Hides the ball. FlutterBridge.logout also marks an account change, so the next
        // openCloudPanel passes true.
        controller.visible = false
        FlutterBridge.logout()
    }


}
