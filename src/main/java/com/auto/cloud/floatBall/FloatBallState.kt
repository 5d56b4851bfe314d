/*
 * The three display modes that the controller switches between.
 */
package com.auto.cloud.floatBall

// 定义展示状态：正常、拖拽中、贴边半透
sealed interface FloatBallState {
    data object Normal : FloatBallState      // 正常展示
    data object Dragging : FloatBallState    // 用户正在拖拽
    data object AutoHidden : FloatBallState  // 贴边后半透显示（露出一半）
}
