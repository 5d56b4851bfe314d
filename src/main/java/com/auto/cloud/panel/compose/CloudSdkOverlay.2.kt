package com.auto.cloud.panel.compose

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import com.auto.cloud.CloudSDKManager
import com.auto.cloud.bridge.FlutterBridge

/**
 * Compose 悬浮窗 Overlay。
 * 使用 Compose 渲染 SDK 悬浮球，展开面板使用 Flutter。
 */

/** SDK 浮动窗主入口 */
fun getCloudSdkOverlay(): @Composable AnimatedVisibilityScope.() -> Unit = {
    val ctrl = CloudSDKManager.controller
    FloatBall(controller = ctrl) {
        // 点击悬浮球 → 切换到面板状态，同时打开 Flutter 面板
        OverlayStateHolder.state = OverlayState.PANEL
        // Set the state to PANEL before opening the Flutter panel, so anything reading
        // OverlayStateHolder recomposes on this tap.
        FlutterBridge.openCloudPanel()
    }

}
