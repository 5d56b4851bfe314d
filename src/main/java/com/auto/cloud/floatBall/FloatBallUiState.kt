/*
 * Immutable ball snapshot; the controller publishes copies, starting opaque at y 300.
 */
package com.auto.cloud.floatBall

data class FloatBallUiState(
    val x: Float = 0f,
    val y: Float = 300f,
    val alpha: Float = 1.0f,
    val scale: Float = 1.0f,
    val isLeftSide: Boolean = true,
    val isVisible: Boolean = true,
    val state: FloatBallState = FloatBallState.Normal
)
