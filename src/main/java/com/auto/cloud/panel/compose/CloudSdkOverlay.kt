/*
 * Draws a full-screen Compose overlay that switches between a collapsed floating ball and an
 * expanded panel state kept in OverlayStateHolder.state. The overlay appears only while the SDK
 * controller's uiState reports it visible. In PANEL state, a transparent strip on the right and a
 * handle on the panel's edge both switch back to FLOAT. In FLOAT state, tapping the ball switches
 * to PANEL and asks FlutterBridge to open the cloud panel. advancedShadow paints the blurred drop
 * shadow behind the handle.
 */
package com.auto.cloud.panel.compose

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BlurMaskFilter
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.auto.cloud.CloudSDKManager
import com.auto.cloud.R
import com.auto.cloud.bridge.FlutterBridge

@SuppressLint("UnrememberedMutableInteractionSource")
@Composable
fun CloudSdkOverlay(context: Context) {
    val controller = CloudSDKManager.controller
    // Collecting the flow recomposes the overlay whenever uiState changes; once isVisible is false
    // the early return drops every child at once, so no exit animation runs.
    val uiState by controller.uiState.collectAsState()
    if (!uiState.isVisible) return

    // All three AnimatedVisibility blocks key off this one value: PANEL shows the strip and the
    // panel handle, and FLOAT shows the ball.
    val overlayState = OverlayStateHolder.state

    // Converts a fraction of the screen's pixel width to dp; for example, 1080 px at density 2.75
    // gives 1080 × 0.8 / 2.75 ≈ 314 dp. The value is cached per context, so it is not recomputed
    // while the same context is passed.
    val panelWidthDp = remember(context) {
        (context.resources.displayMetrics.widthPixels * 0.8f / context.resources.displayMetrics.density).dp
    }
    // The 20% strip fills the screen width that the 80% panel leaves free on the right, e.g. about
    // 78.5 dp in the same example.
    val tapStripWidthDp = remember(context) {
        (context.resources.displayMetrics.widthPixels * 0.20f / context.resources.displayMetrics.density).dp
    }
    val handleWidth = 28.dp

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {

        AnimatedVisibility(
            visible = (overlayState == OverlayState.PANEL),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                val interactionSource = remember { MutableInteractionSource() }
                // The strip is an invisible tap target with no ripple, so tapping anywhere right
                // of the panel collapses it to the ball.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(tapStripWidthDp)
                        .align(Alignment.CenterEnd)
                        .background(Color.Transparent)
                        .clickable(interactionSource = interactionSource, indication = null) {
                            OverlayStateHolder.state = OverlayState.FLOAT
                        }
                )
            }
        }

        // Slides in and out by the panel's full width from the left edge over 300 ms.
        AnimatedVisibility(
            visible = (overlayState == OverlayState.PANEL),
            enter = slideInHorizontally(animationSpec = tween(300)) { fullWidth -> -fullWidth },
            exit = slideOutHorizontally(animationSpec = tween(300)) { fullWidth -> -fullWidth }
        ) {
            // Widening the box by half a handle and aligning the handle to its end centres the 28
            // dp handle on the panel's right edge, reaching 14 dp into the strip. The panel box is
            // drawn after the strip, so it receives taps on that overlap.
            Box(modifier = Modifier
                .fillMaxHeight()
                .width(panelWidthDp + handleWidth / 2), contentAlignment = Alignment.TopStart) {
                // The shadow is applied before clip, so it draws outside the rounded clip and
                // shows 5 dp to the right.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .size(handleWidth, 80.dp)
                        .advancedShadow(
                            color = Color.Black,
                            alpha = 0.5f,
                            borderRadius = 14.dp,
                            blurRadius = 8.dp,
                            offsetY = 0.dp,
                            offsetX = 5.dp
                        )
                        .clip(RoundedCornerShape(14.dp))
                        .paint(painterResource(id = R.drawable.rectangle))
                        .clickable {
                            OverlayStateHolder.state = OverlayState.FLOAT
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.icon_arrow_left),
                        contentDescription = "Collapse",
                        modifier = Modifier.size(26.dp)
                    )
                }
            }
        }

        AnimatedVisibility(
            visible = (overlayState == OverlayState.FLOAT),
            enter = fadeIn() + scaleIn(),
            exit = fadeOut() + scaleOut(),
            content = floatBallContent()
        )
    }
}

/**
 * Compose 悬浮窗 Overlay。
 * 使用 Compose 渲染 SDK 悬浮球，展开面板使用 Flutter。
 */

/** SDK 浮动窗主入口 */
fun floatBallContent(): @Composable AnimatedVisibilityScope.() -> Unit = {
    val ctrl = CloudSDKManager.controller
    FloatBall(controller = ctrl) {
        // 点击悬浮球 → 切换到面板状态，同时打开 Flutter 面板
        OverlayStateHolder.state = OverlayState.PANEL
        // Runs after the state switch, so the Compose handle and strip begin animating in the same
        // click that opens the Flutter panel.
        FlutterBridge.openCloudPanel()
    }

}

/**
 * Draws a rounded rectangle the size of the node, shifted by the offsets and tinted with color at
 * the given alpha, behind the node's content.
 */
fun Modifier.advancedShadow(
    color: Color = Color.Black,
    alpha: Float = 0.2f,
    borderRadius: Dp = 0.dp,
    blurRadius: Dp = 8.dp,
    offsetY: Dp = 4.dp,
    offsetX: Dp = 0.dp
): Modifier = this.drawBehind {
    val canvas = drawContext.canvas
    // A framework Paint is needed to attach Android's BlurMaskFilter.
    val paint = Paint().asFrameworkPaint()
    paint.color = color.copy(alpha = alpha).toArgb()

    // BlurMaskFilter rejects a radius of zero, so a 0 dp blur draws a sharp shadow instead.
    if (blurRadius.toPx() > 0) {
        paint.maskFilter = BlurMaskFilter(blurRadius.toPx(), BlurMaskFilter.Blur.NORMAL)
    }

    // For the 28 × 80 dp handle with offsetX 5 dp, the rectangle spans x from 5 to 33 dp and y
    // from 0 to 80 dp.
    val left = offsetX.toPx()
    val top = offsetY.toPx()
    val right = size.width + offsetX.toPx()
    val bottom = size.height + offsetY.toPx()

    canvas.nativeCanvas.drawRoundRect(
        left, top, right, bottom,
        borderRadius.toPx(), borderRadius.toPx(),
        paint
    )
}
