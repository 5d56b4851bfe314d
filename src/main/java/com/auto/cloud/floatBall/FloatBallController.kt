/*
 * Moves an edge-docking floating ball by rewriting an immutable FloatBallUiState held in a
 * StateFlow that the view observes. Drags keep the ball between the vertical margins and clear of
 * notch rects. Drag end snaps it to the nearer side, then a coroutine in the supplied scope pushes
 * it half off-screen and semi-transparent after a delay. A click or new drag on a hidden ball
 * first pulls it back to its edge. Until the setters run, margins are zero and no notch is
 * avoided.
 */
package com.auto.cloud.floatBall

import android.graphics.Rect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FloatBallController(
    private val scope: CoroutineScope
) {
    private val _uiState = MutableStateFlow(FloatBallUiState())
    val uiState: StateFlow<FloatBallUiState> = _uiState.asStateFlow()

    /**
     * Pending auto-hide timer, cancelled by each drag start, restore or new start.
     */
    private var hideJob: Job? = null
    /**
     * Delayed click after un-hiding; while it is active, further clicks are ignored.
     */
    private var clickActionJob: Job? = null

    private var topMargin: Float = 0f
    private var bottomMargin: Float = 0f
    
    private var notchRects: List<Rect> = emptyList()

    companion object {
        // 定义最终回归屏幕边缘时的显示比例，0.5 = 露出一半
        private const val HIDDEN_OFFSET_RATIO = 0.5f
        private const val HIDDEN_ALPHA = 0.5f      // 半透明
        private const val HIDDEN_SCALE = 1.0f
        private const val AUTO_HIDE_DELAY_MS = 2500L
    }

    fun setVerticalMargin(top: Float, bottom: Float) {
        this.topMargin = top
        this.bottomMargin = bottom
    }

    fun setNotchRects(rects: List<Rect>) {
        this.notchRects = rects
    }
    
    /**
     * Returns left and right insets for a ball at y. Each notch rect that overlaps the ball's rows
     * and lies within 20px of an edge widens that side's inset. Example: width 1080, ball rows 0
     * to 100, rect left 1000, right 1080, top 0, bottom 80 gives right inset 80.
     */
    private fun getHorizontalSafety(y: Float, ballSize: Float, screenWidth: Float): Pair<Float, Float> {
        if (notchRects.isEmpty()) return 0f to 0f
        var leftLimit = 0f
        var rightLimit = 0f
        val ballTop = y
        val ballBottom = y + ballSize
        notchRects.forEach { rect ->
            if (maxOf(ballTop.toInt(), rect.top) < minOf(ballBottom.toInt(), rect.bottom)) {
                if (rect.left <= 20) {
                    leftLimit = maxOf(leftLimit, rect.right.toFloat())
                }
                if (rect.right >= screenWidth - 20) {
                    rightLimit = maxOf(rightLimit, screenWidth - rect.left.toFloat())
                }
            }
        }
        return leftLimit to rightLimit
    }

    var visible: Boolean
        get() = _uiState.value.isVisible
        set(value) {
            _uiState.update { it.copy(isVisible = value) }
        }

    fun restore(x: Float, y: Float, isLeft: Boolean) {
        _uiState.update { it.copy(x = x, y = y, isLeftSide = isLeft) }
    }

    fun onClick(screenWidth: Float, ballSize: Float, onPerformAction: () -> Unit) {
        if (clickActionJob?.isActive == true) return
        val currentState = _uiState.value.state
        // The action runs 150 ms after the ball returns to its edge.
        if (currentState is FloatBallState.AutoHidden) {
            resetToNormal(screenWidth, ballSize)
            clickActionJob = scope.launch {
                delay(150)
                onPerformAction()
            }
        } else {
            onPerformAction()
        }
    }

    fun onDragStart(screenWidth: Float, ballSize: Float) {
        cancelAutoHide()
        clickActionJob?.cancel()
        if (_uiState.value.state is FloatBallState.AutoHidden) {
            resetToNormal(screenWidth, ballSize)
        }
        _uiState.update { it.copy(state = FloatBallState.Dragging) }
    }

    fun onDrag(dx: Float, dy: Float, maxX: Float, maxY: Float, ballSize: Float, screenWidth: Float) {
        _uiState.update {
            val currentY = it.y + dy
            // coerceIn throws if maxY - bottomMargin is below topMargin.
            val clampedY = currentY.coerceIn(topMargin, maxY - bottomMargin)
            
            // Insets are taken at the clamped y, so notch avoidance matches the new row.
            val (safeLeft, safeRight) = getHorizontalSafety(clampedY, ballSize, screenWidth)
            
            val rawX = it.x + dx
            val minX = safeLeft
            val maxAllowedX = maxX - safeRight
            
            val clampedX = rawX.coerceIn(minX, maxAllowedX)

            it.copy(x = clampedX, y = clampedY)
        }
    }

    fun onDragEnd(screenWidth: Float, ballSize: Float) {
        val currentState = _uiState.value
        // The side is chosen against the midpoint of the travel range. With width 1080 and ball
        // 100 the midpoint is 490: x 489 snaps to safeLeft, and x 490 snaps to 980 minus
        // safeRight.
        val isLeft = currentState.x < (screenWidth - ballSize) / 2

        val (safeLeft, safeRight) = getHorizontalSafety(currentState.y, ballSize, screenWidth)
        
        val targetX = if (isLeft) {
            safeLeft
        } else {
            screenWidth - ballSize - safeRight
        }

        _uiState.update {
            it.copy(x = targetX, isLeftSide = isLeft, state = FloatBallState.Normal)
        }
        startAutoHide(screenWidth, ballSize)
    }

    fun startAutoHide(screenWidth: Float, ballSize: Float) {
        cancelAutoHide()
        hideJob = scope.launch {
            delay(AUTO_HIDE_DELAY_MS)
            _uiState.update { current ->
                // 这里让悬浮窗透明度应该是50%，只显示一半
                val hideX = if (current.isLeftSide) -ballSize * HIDDEN_OFFSET_RATIO else screenWidth - ballSize * HIDDEN_OFFSET_RATIO
                current.copy(x = hideX, alpha = HIDDEN_ALPHA, scale = HIDDEN_SCALE, state = FloatBallState.AutoHidden)
            }
        }
    }

    fun cancelAutoHide() {
        hideJob?.cancel()
        hideJob = null
    }

    private fun resetToNormal(screenWidth: Float, ballSize: Float) {
        cancelAutoHide()
        _uiState.update { current ->
            val isLeft = current.x < (screenWidth - ballSize) / 2
            
            val (safeLeft, safeRight) = getHorizontalSafety(current.y, ballSize, screenWidth)
            val correctedX = if (isLeft) {
                safeLeft
            } else {
                screenWidth - ballSize - safeRight
            }

            current.copy(x = correctedX, alpha = 1.0f, scale = 1.0f, isLeftSide = isLeft, state = FloatBallState.Normal)
        }
    }
}
