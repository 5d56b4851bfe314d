/*
 * Draws a draggable, clickable floating ball whose position and look come from
 * FloatBallController's uiState. Screen size and margins are converted to pixels and handed to the
 * controller. Auto-hide starts with the screen width and ball size, and the margins are set
 * separately. Each drag start, step and end, and each click, passes these values along. x, alpha
 * and scale animate toward the controller's targets, while y is applied directly, so vertical
 * changes show at once.
 */
package com.auto.cloud.panel.compose

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.auto.cloud.R
import com.auto.cloud.floatBall.FloatBallController

/**
 * 悬浮球。
 * 尺寸 42dp，可拖拽和点击，位置、透明度与缩放由 FloatBallController 控制。
 * 上边距 24dp，下边距 16dp。
 */

@Composable
fun FloatBall(
    controller: FloatBallController,
    onClick: () -> Unit,
) {
    // collectAsState without an initial value reads a StateFlow, so every controller update
    // recomposes the ball.
    val uiState by controller.uiState.collectAsState()

    val ballSize = 42.dp

    val density = LocalDensity.current
    val context = LocalContext.current

    // Pixel values are remembered per density and recomputed only when the density changes.
    val topMargin = remember(density) { with(density) { 24.dp.toPx() } }
    val bottomMargin = remember(density) { with(density) { 16.dp.toPx() } }
    val ballSizePx = remember(density) { with(density) { ballSize.toPx() } }
    // The size comes from display metrics, not the parent layout, and is recomputed only when the
    // context instance changes.
    val screenWidth = remember(context) { context.resources.displayMetrics.widthPixels.toFloat() }
    // 使用屏幕高度计算底部边界。
    val screenHeight = remember(context) {
        context.resources.displayMetrics.heightPixels.toFloat()
    }

    // 启动自动隐藏
    LaunchedEffect(screenWidth, ballSizePx) {
        // Runs again only if screenWidth or ballSizePx changes; its coroutine is cancelled when
        // the ball leaves composition.
        controller.startAutoHide(screenWidth, ballSizePx)
    }

    // 设置上下边距
    LaunchedEffect(topMargin, bottomMargin) {
        controller.setVerticalMargin(topMargin, bottomMargin)
    }

    // 动画值
    val animX by animateFloatAsState(targetValue = uiState.x, label = "x")
    // Alpha and scale ease toward their targets with the default spring animation.
    val animAlpha by animateFloatAsState(targetValue = uiState.alpha, label = "alpha")
    val animScale by animateFloatAsState(targetValue = uiState.scale, label = "scale")

    Box(
        modifier = Modifier
            .offset { IntOffset(animX.toInt(), uiState.y.toInt()) }
            .graphicsLayer {
                // These are draw-time changes, so the layout size stays 42dp and scaling pivots on
                // the centre.
                alpha = animAlpha
                scaleX = animScale
                scaleY = animScale
            }
            .size(ballSize)
            .clip(CircleShape)
            .pointerInput(Unit) {
                // pointerInput(Unit) never restarts, so these callbacks keep the sizes captured at
                // first composition. For example, at density 3 the ball is 126px, so on a
                // 1080px-wide screen the drag limit maxX is 954.
                detectDragGestures(
                    onDragStart = {
                        controller.onDragStart(screenWidth, ballSizePx)
                    },
                    onDrag = { change, offset ->
                        change.consume()
                        controller.onDrag(
                            dx = offset.x,
                            dy = offset.y,
                            maxX = screenWidth - ballSizePx,
                            maxY = screenHeight - ballSizePx,
                            ballSize = ballSizePx,
                            screenWidth = screenWidth,
                        )
                    },
                    onDragEnd = {
                        controller.onDragEnd(screenWidth, ballSizePx)
                    },
                )
            }
            .clickable {
                // onClick is handed to the controller rather than called here.
                controller.onClick(screenWidth, ballSizePx, onClick)
            },
    ) {
        Image(
            painter = painterResource(id = R.drawable.icon_cloud_sdk_float),
            contentDescription = "悬浮球",
            modifier = Modifier.size(ballSize),
            contentScale = ContentScale.Crop,
        )
    }
}
